/*
 * Checks the app's start paths from a fresh launch: the store list on first start, a sign-in that
 * ends on the main screen, a refused password, adding an account from the store list, and a later
 * start that skips the list. Each test reads the outcome from the screen the host reports, from
 * the static account fields in EcommApplication and from the content provider tables.
 */
package ru.belroren.ecomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.belroren.ecomclientdata.Goods;
import ru.belroren.ecomclientdata.Provider;

/** The start of the app: the store list, picking a store, adding an account, the main screen, About. */
public class StartJobsTest extends StoreTestBase {

	/**
	 * Looks up a string resource, so checks follow the app's own texts.
	 */
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Opens the login screen through the store list's add-store menu item, as shown in its toolbar. */
	private void addStoreMenu() {
		// The item is checked as present and visible before it is fired, so a hidden menu item
		// fails here and not later.
		Toolbar toolbar = host.top().findViewById(R.id.toolbar);
		MenuItem item = toolbar.getMenu().findItem(R.id.action_addprovider);
		assertNotNull(host.describe(), item);
		assertTrue(item.isVisible());
		toolbar.getMenu().performIdentifierAction(R.id.action_addprovider, 0);
		host.settle();
		assertTrue(host.describe(), host.top() instanceof LoginActivity);
	}

	private void typeLogin(String login, String password) {
		((EditText) host.top().findViewById(R.id.editTextEmail)).setText(login);
		((EditText) host.top().findViewById(R.id.editTextPassword)).setText(password);
		click(R.id.buttonYes);
	}

	@Test
	public void firstStartListsTheStores() {
		launchApp();
		assertTrue(host.describe(), host.top() instanceof ProviderActivity);
		String screen = host.describe();
		Cursor c = host.top().getContentResolver().query(Provider.CONTENT_URI, new String[] {"*"}, null, null, null);
		// The store list comes from the two provider rows, and each row's name and description
		// must appear on the screen.
		assertEquals(2, c.getCount());
		while (c.moveToNext()) {
			assertTrue(screen, screen.contains(c.getString(c.getColumnIndex("name"))));
			assertTrue(screen, screen.contains(c.getString(c.getColumnIndex("description"))));
		}
		c.close();
	}

	@Test
	public void pickingAStoreEmptiesTheGoodsAndOpensTheMainScreen() {
		// A goods row from before sign-in; picking a store must empty the table, so the count
		// below is 0.
		ContentValues goods = new ContentValues();
		goods.put("goods_id", "g1");
		goods.put("name", "old");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Goods.CONTENT_URI, goods);
		signIn("south");
		// Picking the south store loads its login, password and outlet o3 into the static fields.
		assertEquals("south", EcommApplication.LOGIN);
		assertEquals("south123", EcommApplication.PASSWORD);
		assertEquals("o3", EcommApplication.mOutletId);
		Cursor c = host.top().getContentResolver().query(Goods.CONTENT_URI, new String[] {"*"}, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void aWrongPasswordIsReported() {
		ContentValues values = new ContentValues();
		// The stored password no longer matches what the server accepts, so tapping the store is
		// refused and its account cleared.
		values.put("password", "changed");
		RuntimeEnvironment.getApplication().getContentResolver().update(Provider.CONTENT_URI, values,
				"login=?", new String[] {"north"});
		launchApp();
		tapStore("north");
		assertTrue(host.describe(), host.top() instanceof InformationActivity);
		assertTrue(host.describe(), host.describe().contains(text(R.string.login_password_wrong)));
		assertEquals("the refused account is dropped", "", EcommApplication.LOGIN);
		assertEquals("", EcommApplication.PASSWORD);
	}

	@Test
	public void addingAStoreAccount() {
		signIn("north");
		click(R.id.textViewChangeProvider);
		addStoreMenu();
		// An empty login is stopped on the form, with a toast, before any request.
		typeLogin("", "south123");
		assertEquals(text(R.string.form_not_complete), ShadowToast.getTextOfLatestToast());
		typeLogin("south", "wrong");
		assertTrue(host.describe(), host.describe().contains(text(R.string.login_password_wrong)));
		// A refused new account leaves the signed-in north account in place.
		assertEquals("north", EcommApplication.LOGIN);
		assertEquals("north123", EcommApplication.PASSWORD);
		click(R.id.buttonOk);
		assertTrue(host.describe(), host.top() instanceof ProviderActivity);

		// no server: the typed account stays in place until No
		String address = EcommApplication.SERVER_ADDRESS;
		// Nothing listens on port 1 of the loopback address, so the login request fails and the
		// login screen stays open.
		EcommApplication.SERVER_ADDRESS = "http://127.0.0.1:1";
		addStoreMenu();
		typeLogin("south", "south123");
		assertTrue(host.describe(), host.top() instanceof LoginActivity);
		click(R.id.buttonNo);
		assertEquals("north", EcommApplication.LOGIN);
		assertEquals("north123", EcommApplication.PASSWORD);
		// Restored so the next login reaches the server again.
		EcommApplication.SERVER_ADDRESS = address;

		// an account the store list has no row for gets one, with the store's name
		addStoreMenu();
		typeLogin("east", "east123");
		// An account with no row in the store list gets a row named after its store, shown on the
		// main screen and then in the list.
		assertTrue(host.describe(), host.top() instanceof MainActivity);
		assertEquals("east", EcommApplication.LOGIN);
		assertEquals("Восточный склад", ((TextView) host.top().findViewById(R.id.textName)).getText().toString());
		click(R.id.textViewChangeProvider);
		assertTrue(host.describe(), host.describe().contains("Восточный склад"));
	}

	@Test
	public void aLaterStartOpensTheMainScreen() {
		MainActivity main = signIn("north");
		drawer(main, R.id.navItemExit);
		assertNull(host.describe(), host.top());

		// Cleared so the checks below show the later start reloading the outlet and balance
		// itself.
		EcommApplication.mOutletId = "";
		EcommApplication.mBalanceRed = 0;
		launchApp();
		assertTrue(host.describe(), host.top() instanceof MainActivity);
		assertEquals("o1", EcommApplication.mOutletId);
		assertEquals(5000, EcommApplication.mBalanceRed);
		main = (MainActivity) host.top();
		assertEquals("Торговый дом Север", ((TextView) main.findViewById(R.id.textName)).getText().toString());
		assertEquals("Продукты и напитки", ((TextView) main.findViewById(R.id.textDescription)).getText().toString());
		assertEquals("г. Москва, ул. Ленина, 1", ((TextView) main.findViewById(R.id.textAddress)).getText().toString());
		assertEquals("8 (900) 000-00-01", ((TextView) main.findViewById(R.id.textViewPhone)).getText().toString());
		ImageView logo = main.findViewById(R.id.imageViewLogo);
		assertEquals(R.drawable.logo_north, shadowOf(logo.getDrawable()).getCreatedFromResId());

		click(R.id.textViewChangeProvider);
		assertTrue(host.describe(), host.top() instanceof ProviderActivity);
		tapStore("north");
		main = (MainActivity) host.top();
		// The first back only warns with a toast and keeps the main screen, while a second back
		// closes it.
		main.onBackPressed();
		host.settle();
		assertEquals(text(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
		assertEquals(main, host.top());
		main.onBackPressed();
		host.settle();
		assertNull(host.describe(), host.top());
	}

	@Test
	public void aboutShowsTheLastDownload() {
		MainActivity main = signInWithCatalogue();
		drawer(main, R.id.navItemAbout);
		String time = ((TextView) main.findViewById(R.id.catalogs_date_time)).getText().toString();
		// The About time is shown to the minute, as yyyy-MM-dd HH:mm, and matches the app's last
		// download time.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(EcommApplication.mLastDownloadTime, time);
	}
}
