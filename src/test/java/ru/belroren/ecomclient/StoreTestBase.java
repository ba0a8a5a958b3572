package ru.belroren.ecomclient;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

/**
 * Base of the job tests: the store's server stand-in on a free loopback port, the app pointed at
 * it, and the host that runs what the app starts. The steps below go through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {

	protected StoreServer server;
	protected AppHost host;

	@Before
	public void startServer() throws Exception {
		server = StoreServer.start(0);
		EcommApplication.SERVER_ADDRESS = "http://127.0.0.1:" + server.port();
		host = new AppHost();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches the app as its launcher icon does. */
	protected void launchApp() {
		host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StartActivity.class));
	}

	/** First start: taps the store whose account is login in the store list; ends on the main screen. */
	protected MainActivity signIn(String login) {
		launchApp();
		tapStore(login);
		assertTrue(host.describe(), host.top() instanceof MainActivity);
		return (MainActivity) host.top();
	}

	/** Taps the row of the store list whose account is login. */
	protected void tapStore(String login) {
		ListView list = host.top().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			android.database.Cursor c = (android.database.Cursor) list.getItemAtPosition(i);
			if (login.equals(c.getString(c.getColumnIndex("login")))) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				break;
			}
		}
		host.settle();
	}

	/** Clicks a view of the top screen. */
	protected void click(int id) {
		host.top().findViewById(id).performClick();
		host.settle();
	}

	/** Picks a drawer item of the main screen. */
	protected void drawer(MainActivity main, int itemId) {
		NavigationView navigation = main.findViewById(R.id.navigation);
		navigation.getMenu().performIdentifierAction(itemId, 0);
		host.settle();
	}

	/** Signs in to the north store and downloads its catalogue through the drawer. */
	protected MainActivity signInWithCatalogue() {
		MainActivity main = signIn("north");
		drawer(main, R.id.navItemDownload);
		return main;
	}
}
