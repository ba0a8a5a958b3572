/*
 * Robolectric tests of the catalogue download, the background alarm check, the settings screen,
 * start-up history cleanup, push registration, server settings and NetworkService replies. Tests
 * that need different server data call ownData, which restarts StoreServer on a temporary copy of
 * stubs/server/data, and then call edit to rewrite lines in those copies before the next request.
 * Results are read back through content provider queries (updatedTime, count, column), static
 * fields of EcommApplication, and Robolectric shadows of dialogs, toasts, notifications, alarms
 * and started services. setPreference writes the default shared preferences and reloads them into
 * the application.
 */
package ru.belroren.ecomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import ru.belroren.ecomclientdata.Goods;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.Price;
import ru.belroren.ecomclientdata.Route;
import ru.belroren.ecomclientdata.ServerNotification;
import ru.belroren.ecomclientdata.UpdateTable;
import storeserver.StoreServer;

public class DownloadJobsTest extends StoreTestBase {

	/**
	 * One day in milliseconds is 24 × 60 × 60 × 1000 = 86,400,000. The L keeps the product long
	 * when it is multiplied by an age in days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * The rule gives each test a fresh folder and deletes it afterwards, so data copied by ownData
	 * never carries over to another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void drawerDownloadFetchesNewerTablesAndRetriesAFailedOne() throws Exception {
		Path data = ownData();
		// Renaming price.txt leaves the price table with nothing to serve, so its download fails
		// while the others succeed.
		Files.move(data.resolve("price.txt"), data.resolve("price.off"));
		MainActivity main = signIn("north");
		drawer(main, R.id.navItemDownload);
		// Each table that loaded stores the update time given in the store's update list.
		assertEquals(1717200060000L, updatedTime("goods"));
		assertEquals(1717200000000L, updatedTime("settings"));
		assertEquals("a failed table keeps its old time", 0, updatedTime("price"));
		assertFalse(EcommApplication.mNewCatalogsFlg);
		// The progress dialog's texts include the 95% step.
		assertTrue(progressTexts().contains("95%"));
		String summary = summary();
		// The summary starts with the download_summary heading, followed by one line per table,
		// such as "Товары: " and the goods row count.
		assertTrue(summary, summary.startsWith(app.getString(R.string.download_summary) + "Товары: "
				+ count(Goods.CONTENT_URI) + "\n"));
		assertEquals("kept for the next start", EcommApplication.mLastDownloadTime,
				app.getSharedPreferences("ecomm", Context.MODE_PRIVATE).getString("last_download_time", ""));

		// next time only the failed table is newer than its stored time
		Files.move(data.resolve("price.off"), data.resolve("price.txt"));
		app.getContentResolver().delete(Goods.CONTENT_URI, null, null);
		drawer(main, R.id.navItemDownload);
		assertEquals(1717200180000L, updatedTime("price"));
		assertTrue(count(Price.CONTENT_URI) > 0);
		assertEquals("an unchanged table is not fetched again", 0, count(Goods.CONTENT_URI));

		// newer settings reload every table
		edit(data.resolve("update.txt"), "settings\t1717200000000", "settings\t1717300000000");
		drawer(main, R.id.navItemDownload);
		assertTrue(count(Goods.CONTENT_URI) > 0);
		assertEquals(1717300000000L, updatedTime("settings"));

		// with "only changed tables" off every table is fetched each time
		app.getContentResolver().delete(Goods.CONTENT_URI, null, null);
		// null stores false for the "only changed tables" check box.
		setPreference("pref_new_download", null);
		drawer(main, R.id.navItemDownload);
		assertTrue(count(Goods.CONTENT_URI) > 0);
	}

	@Test
	public void backgroundCheckNotifiesOrDownloadsAndNewDataIsOffered() {
		MainActivity main = signIn("north");
		// a new store's catalogue is new data: the main screen offers download, later or settings
		String screen = host.describe();
		for (int id : new int[] {R.string.yes_download, R.string.later_download, R.string.setting_download}) {
			assertTrue(screen, screen.contains(app.getString(id)));
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertFalse(EcommApplication.mNewCatalogsFlg);

		// auto check 1: the alarm only tells of new data
		assertEquals(Arrays.asList("DownloadService", "device/settings", "device/self"), fireAlarm());
		host.settle();
		assertEquals(app.getString(R.string.new_data_available),
				notifications().getNotification(112).extras.getString("android.title"));
		assertTrue(EcommApplication.mNewCatalogsFlg);
		assertEquals(0, count(Goods.CONTENT_URI));

		// while a download runs neither the drawer nor the alarm starts another
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, DownloadService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(running));
		drawer(main, R.id.navItemDownload);
		assertTrue(host.describe(), host.describe().contains(app.getString(R.string.download_already_run)));
		assertEquals(Arrays.asList("device/settings", "device/self"), fireAlarm());
		host.settle();
		// The fake running service is removed before the next step.
		shadowOf(am).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());

		// auto check 2: the alarm downloads the newer tables
		setPreference("pref_auto_check_download", "2");
		fireAlarm();
		host.settle();
		assertTrue(count(Goods.CONTENT_URI) > 0);
		assertEquals(1717201260000L, updatedTime("property_value_template"));
		assertFalse(EcommApplication.mNewCatalogsFlg);
	}

	@Test
	public void anotherStoresCatalogueIsLoadedWhole() {
		signInWithCatalogue();
		click(R.id.textViewChangeProvider);
		tapStore("south");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(count(Goods.CONTENT_URI) > 0);

		// the update list can't be had: the summary says nothing was loaded
		EcommApplication.SERVER_ADDRESS = "http://127.0.0.1:1";
		drawer((MainActivity) host.top(), R.id.navItemDownload);
		assertEquals(app.getString(R.string.download_summary), summary());
	}

	@Test
	public void settingsScreenChangesWhatTheAppReads() {
		MainActivity main = signIn("north");
		drawer(main, R.id.navItemSettings);
		UserPreferences screen = (UserPreferences) host.top();
		((EditTextPreference) screen.findPreference("pref_currency")).setText("BYN");
		((ListPreference) screen.findPreference("pref_auto_check_download")).setValue("0");
		((ListPreference) screen.findPreference("pref_foto_grid")).setValue("1");
		// Finishing the settings screen returns to the main screen, which picks up the new values.
		screen.finish();
		host.settle();
		assertSame(main, host.top());
		assertEquals(1, EcommApplication.PREF_FOTO_GRID);
		assertNull("auto check off cancels the alarm", alarms().peekNextScheduledAlarm());
		// the statistics sums carry the new currency
		String today = EcommApplication.getCurrDateISO();
		// The arguments are passed as they are. The statistics reply is a broadcast, so the loop
		// keeps the last STATISTIC_ORDER_DATA intent, and its sums are formatted with the new
		// currency.
		EcommApplication.getInstance().askForStatistic(1, today, today, true, "");
		host.settle();
		Intent sums = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getAction().equals("ru.belroren.ecomzakaz.STATISTIC_ORDER_DATA")) sums = i;
		}
		assertEquals("0.00 BYN", sums.getStringExtra("orders_sum"));
	}

	@Test
	public void startRemovesOldHistoryAndRegistersForPush() {
		// History is kept for 5 days. Rows aged 10 days (10 > 5) must be removed at start, and
		// rows aged 2 days must stay.
		setPreference("pref_history", "5");
		long now = System.currentTimeMillis();
		for (long age : new long[] {10, 2}) {
			ContentValues v = new ContentValues();
			v.put("route_id", "r" + age);
			v.put("outlet_id", "o1");
			// Routes hold the day as a yyyy-MM-dd string, while orders hold epoch milliseconds, so
			// both forms of age are exercised.
			v.put("date", EcommApplication.getDate(now - age * DAY, "yyyy-MM-dd"));
			app.getContentResolver().insert(Route.CONTENT_URI, v);
			v = new ContentValues();
			v.put("name", "order " + age);
			v.put("datetime", now - age * DAY);
			app.getContentResolver().insert(Order.CONTENT_URI, v);
		}
		final List<String> done = new ArrayList<>();
		// Records each local REGISTRATION_COMPLETE broadcast, so the test can check that exactly
		// one arrived.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done.add(intent.getAction());
			}
		}, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
		launchApp();
		assertEquals(Arrays.asList("r2"), column(Route.CONTENT_URI, "route_id"));
		assertEquals(Arrays.asList("order 2"), column(Order.CONTENT_URI, "name"));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The push token stored at start is "local-push-" followed by the device's unique id, and
		// it is marked as sent to the server.
		assertEquals("local-push-" + EcommApplication.getInstance().getUniqueId(),
				prefs.getString(QuickstartPreferences.DEVICE_TOKEN, null));
		assertTrue(prefs.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
		assertEquals(Arrays.asList(QuickstartPreferences.REGISTRATION_COMPLETE), done);
	}

	@Test
	public void serverSettingsApplyAndAServerErrorIsShown() throws Exception {
		Path data = ownData();
		// These edits rewrite the staff and flag columns of three settings lines before sign-in
		// reads them.
		edit(data.resolve("settings.txt"), "can edit the interviews\t-1\tfalse", "can edit the interviews\t-1\ttrue");
		edit(data.resolve("settings.txt"), "can edit the reports\t-1\tfalse", "can edit the reports\t0\ttrue");
		edit(data.resolve("settings.txt"), "use order types\t-1", "use order types\t7");
		signIn("north");
		assertTrue(EcommApplication.mFreeActionFlag);
		assertEquals(5000, EcommApplication.mBalanceRed);
		assertFalse(EcommApplication.mAlwaysUseDefaultPriceFlag);
		assertFalse("order types are taken from staff -1 only", EcommApplication.mUseOrdersType);
		assertEquals(Arrays.asList("Обычный", "Срочный"), Arrays.asList(EcommApplication.mOrdersType));
		// The allowed document types arrive sorted as 1 then 4.
		assertEquals("staff 0 rows are ignored; order_by sorts", Arrays.asList(1, 4), EcommApplication.mAllowDocuments);

		// the store no longer knows the password: the next settings request's error is shown
		edit(data.resolve("accounts.txt"), "north123", "changed");
		fireAlarm();
		host.settle();
		assertEquals(app.getString(R.string.login_password_wrong), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkServiceRepliesLandInRouteNotificationsAndOrders() {
		MainActivity main = signIn("north");
		drawer(main, R.id.navItemExit);
		String today = EcommApplication.getCurrDateISO();
		// A route point of today for an outlet the store does not send must be gone after
		// device/route replaces today's points.
		ContentValues stale = new ContentValues();
		stale.put("outlet_id", "gone");
		stale.put("date", today);
		stale.put("updated_time", 1);
		app.getContentResolver().insert(Route.CONTENT_URI, stale);
		ask("device/route", today);
		List<String> points = column(Route.CONTENT_URI, "outlet_id");
		assertTrue(points.toString(), points.contains("o1") && !points.contains("gone"));
		assertNotNull("new points of today are announced", notifications().getNotification(111));
		// After the announcement is cancelled, a second identical reply must not raise
		// notification 111 again.
		EcommApplication.getInstance().mNM.cancel(111);
		ask("device/route", today);
		assertEquals(points, column(Route.CONTENT_URI, "outlet_id"));
		assertNull("known points are not announced again", notifications().getNotification(111));

		// Asking twice still leaves n1 and n2 once each. Message times are formatted as dd.MM.yyyy
		// HH:mm.
		ask("device/gcm/get", null);
		ask("device/gcm/get", null);
		assertEquals(Arrays.asList("n1", "n2"), column(ServerNotification.CONTENT_URI, "id"));
		assertTrue(column(ServerNotification.CONTENT_URI, "message_time")
				.contains(EcommApplication.getDate(1717236000000L, "dd.MM.yyyy HH:mm")));

		// an order the store received is updated from device/stats/orders
		ContentValues order = new ContentValues();
		order.put("name", "new");
		order.put("datetime", System.currentTimeMillis());
		order.put("delivery_date", System.currentTimeMillis());
		order.put("outlet_id", "o1");
		order.put("customer_id", "cust1");
		Uri row = app.getContentResolver().insert(Order.CONTENT_URI, order);
		// The row id is the inserted Uri's last segment. After sending, device/stats/orders sets
		// status 2 and fills in the outlet and customer names.
		EcommApplication.getInstance().sendOrder(row.getLastPathSegment());
		host.settle();
		ask("device/stats/orders", null);
		assertEquals(Arrays.asList("2"), column(Order.CONTENT_URI, "status"));
		assertEquals(Arrays.asList("Магазин «Ромашка» на Садовой"), column(Order.CONTENT_URI, "outlet_name"));
		assertEquals(Arrays.asList("cust1"), column(Order.CONTENT_URI, "customer_id"));
		assertEquals(Arrays.asList("ООО «Ромашка»"), column(Order.CONTENT_URI, "customer_name"));
	}

	// ---- helpers ----

	/** Restarts the stand-in on a copy of its data, which the test may then change. */
	private Path ownData() throws Exception {
		Path dir = tmp.newFolder("data").toPath();
		// Only the *.txt files are copied, and the old server is stopped before one is started on
		// the copy.
		for (Path f : Files.newDirectoryStream(Paths.get("stubs/server/data"), "*.txt")) {
			Files.copy(f, dir.resolve(f.getFileName()));
		}
		server.stop();
		// The property is set only around the start and is cleared in finally, even when the start
		// throws.
		System.setProperty("storeserver.data", dir.toString());
		try {
			server = StoreServer.start(0);
		} finally {
			System.clearProperty("storeserver.data");
		}
		// The app is pointed at the port the new server reports.
		EcommApplication.SERVER_ADDRESS = "http://127.0.0.1:" + server.port();
		return dir;
	}

	/**
	 * Asserting that the old text is present makes a stale pattern fail at once instead of
	 * silently changing nothing. Every occurrence is replaced, and the file is read and written as
	 * UTF-8.
	 */
	private static void edit(Path file, String from, String to) throws Exception {
		String text = new String(Files.readAllBytes(file), "UTF-8");
		assertTrue(from, text.contains(from));
		Files.write(file, text.replace(from, to).getBytes("UTF-8"));
	}

	/** As the settings screen stores a value (null: clears a check box); reloaded as on its return. */
	private void setPreference(String key, String value) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		(value == null ? e.putBoolean(key, false) : e.putString(key, value)).commit();
		EcommApplication.getInstance().loadDefaultSharedPreferences();
	}

	/** Fires the scheduled catalogue alarm; returns what the receiver started (service or table). */
	private List<String> fireAlarm() {
		// Fires the next scheduled alarm. Idling the main looper then runs the receiver and the
		// services it starts.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		List<String> started = new ArrayList<>();
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			String table = i.getStringExtra("table");
			String cls = i.getComponent().getClassName();
			// A started intent is reported by its "table" extra when it has one, and otherwise by
			// its simple class name: a.b.DownloadService gives "DownloadService".
			started.add(table != null ? table : cls.substring(cls.lastIndexOf('.') + 1));
		}
		return started;
	}

	/**
	 * The date extra is added only when one is given.
	 */
	private void ask(String table, String date) {
		Intent i = new Intent(app, NetworkService.class).putExtra("table", table);
		if (date != null) i.putExtra("date", date);
		app.startService(i);
		host.settle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The texts of the progress dialog shown last. */
	private String progressTexts() {
		String s = "";
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the text of the last ProgressDialog shown, or "" if there was none.
			if (d instanceof ProgressDialog) s = texts(d.getWindow().getDecorView());
		}
		return s;
	}

	/** The message of the dialog shown last. */
	private static String summary() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Walks the views depth first and appends each TextView's text followed by a newline. The
	 * ViewGroup test sits in the loop condition, so a leaf view ends the loop at once.
	 */
	private static String texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/**
	 * Reads the stored update time of the named table. The table's row must already exist, because
	 * moveToFirst is not checked.
	 */
	private long updatedTime(String table) {
		Cursor c = app.getContentResolver().query(UpdateTable.CONTENT_URI, new String[] {"*"}, "name=?",
				new String[] {table}, null);
		c.moveToFirst();
		long t = c.getLong(c.getColumnIndex("updated_time"));
		c.close();
		return t;
	}

	private int count(Uri uri) {
		Cursor c = app.getContentResolver().query(uri, new String[] {"*"}, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Rows are ordered by _id, so the values come back in insertion order, and the assertions
	 * compare them as ordered lists.
	 */
	private List<String> column(Uri uri, String name) {
		Cursor c = app.getContentResolver().query(uri, new String[] {"*"}, null, null, "_id");
		List<String> values = new ArrayList<>();
		while (c.moveToNext()) values.add(c.getString(c.getColumnIndex(name)));
		c.close();
		return values;
	}
}
