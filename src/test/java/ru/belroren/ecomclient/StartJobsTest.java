package ru.belroren.ecomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

import ru.belroren.ecomclientdata.Goods;

public class StartJobsTest extends StoreTestBase {

	@Test
	public void downloadFillsTheCatalogue() {
		MainActivity main = signInWithCatalogue();
		Cursor c = main.getContentResolver().query(Goods.CONTENT_URI, new String[] {"*"}, null, null, null);
		assertTrue(host.describe(), c.getCount() > 0);
		c.close();
		assertEquals(MainActivity.class, host.top().getClass());
	}
}
