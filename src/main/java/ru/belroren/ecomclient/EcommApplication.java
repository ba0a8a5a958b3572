/*
 * Keeps the process-wide state of the client in static fields: the account, the values taken from
 * device/self and device/settings, and the preference-screen values, loaded in onCreate and
 * written back by the save methods. Screens reach the instance through getInstance and use its
 * helpers, which read and write the app's tables through the ContentResolver. Server requests are
 * handed to NetworkService as intents whose "table" extra names the server path; only
 * getJsonFromServerUpdate waits for its answer. The goods rows' inbag_* columns mirror the open
 * order's lines, kept in step by clearGoodsInBagMarks, setAllGoodsInBagMarks, updateGoods and
 * copyOrder.
 */
package ru.belroren.ecomclient;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseIntArray;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.belroren.ecomclientdata.AgentDocument;
import ru.belroren.ecomclientdata.Barcode;
import ru.belroren.ecomclientdata.Goods;
import ru.belroren.ecomclientdata.GoodsStatistic;
import ru.belroren.ecomclientdata.Inventory;
import ru.belroren.ecomclientdata.Money;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.OrderGoods;
import ru.belroren.ecomclientdata.Price;
import ru.belroren.ecomclientdata.Provider;
import ru.belroren.ecomclientdata.Return;
import ru.belroren.ecomclientdata.Route;
import ru.belroren.ecomclientdata.Scale;
import ru.belroren.ecomclientdata.UpdateTable;

/**
 * Application singleton. Holds the account, the values the server sends (device/self,
 * device/settings) and the user preferences in static fields, persists them, and offers the
 * requests and database helpers the screens share.
 */
public class EcommApplication extends Application {
	private static final String TAG = "EcommApplication";

	/**
	 * Private file for the account, device/self and device/settings values and the generated
	 * device id; the preference screen's values live in the default SharedPreferences instead.
	 */
	private static final String PREFS_NAME = "ecomm";
	/**
	 * Registered in onCreate on O and later and passed to every NotificationCompat builder in
	 * showNotification.
	 */
	private static final String CHANNEL_ID = "ecomm";

	/**
	 * Set first thing in onCreate; before that getInstance returns null and setCatalogsNewFlag
	 * fails.
	 */
	private static EcommApplication sInstance;

	// account; "" means none
	public static String LOGIN = "";
	public static String PASSWORD = "";
	public static String mOldLogin = "";
	public static String mOldPassword = "";

	/**
	 * Reloaded from the server_address string resource on each process start;
	 * getJsonFromServerUpdate appends the request path to it.
	 */
	public static String SERVER_ADDRESS = "";

	public static boolean isMainActivityVisible = false;
	public static boolean mManualDownloadsFlg = false;
	/**
	 * Persisted only through setCatalogsNewFlag, not by saveCommonPreferences, and read back in
	 * loadSavedPreferences.
	 */
	public static boolean mNewCatalogsFlg = false;
	/**
	 * Stored as a string; saveCommonPreferences writes it, loadSavedPreferences restores it, ""
	 * when never set.
	 */
	public static String mLastDownloadTime = "";

	// device/self
	public static String mOutletId = "";
	public static String mOutletName = "";
	public static String mCustomerId = "";
	public static String mOrganizationId = "";
	public static String mContractId = "";
	/**
	 * Fallback price type: getPriceType returns it for document types other than 1, 3 and 5 and
	 * when the document row is missing.
	 */
	public static String mPriceTypeId = "";
	/**
	 * Also written as the name of the account's provider row by saveUserPreferences.
	 */
	public static String mProviderName = "";
	// defaults for new orders, taken from the last order head
	public static String mPhone = "";
	public static String mAddress = "";

	// device/settings
	public static boolean mFreeActionFlag = false;
	public static int mBalanceRed = 0;
	public static boolean mAlwaysUseDefaultPriceFlag = false;
	public static String mDefaultPriceTypeId = "00000000-0000-0000-0000-000000000000";
	public static boolean mUseOrdersType = false;
	/**
	 * Always two entries, saved as orders_type_1 and orders_type_2; loadSavedPreferences writes
	 * into this same array, so it must keep length 2.
	 */
	public static String[] mOrdersType = { "", "" };
	public static boolean mLocationFlag = false;

	public static int mGpsNetworkOffNotifyFlag = 0;
	public static boolean mCanChangePrice = false;
	// discount of the document open in the bag
	public static double mDiscount = 0;
	/**
	 * Paired with mDiscount; updateOrderDocument treats 1, 2 and 4 as percentages and any other
	 * value as a money amount.
	 */
	public static int mDiscountType = 0;
	public static int mSortGoodsID = 0;

	/** Allowed document types from agent_document, in their order_by order. */
	public static List<Integer> mAllowDocuments = new ArrayList<Integer>();
	/** Document type -> index into R.array.documents_array (types 1.. in array order). */
	public static SparseIntArray mDocumentsTitles = new SparseIntArray();

	// user preferences (default SharedPreferences, see res/xml/preferences.xml)
	public static int PREF_AUTO_CHECK_DOWNLOAD = 1;
	/**
	 * The PREF_ fields mirror the default SharedPreferences and are refreshed by
	 * loadDefaultSharedPreferences; their initial values equal the fallbacks it passes, so they
	 * hold before the first load too.
	 */
	public static boolean PREF_NEW_DOWNLOAD = true;
	public static boolean PREF_NEW_TASK_ROUTE = true;
	public static String PREF_CURRENCY = "руб.";
	public static int PREF_HISTORY = 30;
	public static int PREF_SIZE = 2;
	public static int PREF_COMPRESSION = 70;
	public static int PREF_AFTER_HEAD = 0;
	public static int PREF_FOTO_GRID = 0;
	public static int PREF_HEAD_CONTRACT = 0;
	/**
	 * Days added to an order's delivery date in copyOrder: 1 adds 86,400,000 ms.
	 */
	public static long PREF_DELIVERY_SHIFT = 1;
	public static long PREF_POPULAR = 30;
	public static boolean PREF_CATALOG_LINEAR = false;
	public static boolean PREF_GOODS_IN_STORAGES = false;
	/**
	 * This and the two flags after it are also written back to the default preferences by
	 * saveUserPreferences, so the preference screen shows their changes.
	 */
	public static boolean PREF_ASK_COUNT = false;
	public static boolean PREF_AUTO_SCAN_INV = false;
	public static boolean PREF_SHOW_CAMERA = true;

	/**
	 * Created in onCreate; showNotification posts through it.
	 */
	public NotificationManager mNM;

	public static EcommApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so the helpers called below, and static ones such as
		// setCatalogsNewFlag, can already reach the instance.
		sInstance = this;
		// a new process starts with no download running and no screen shown
		mManualDownloadsFlg = false;
		isMainActivityVisible = false;
		SERVER_ADDRESS = getString(R.string.server_address);
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists with this id only updates its name, so
			// repeating it on every start changes nothing else.
			mNM.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The image loader's singleton has to be initialised before any screen asks it to display
		// an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		String[] titles = getResources().getStringArray(R.array.documents_array);
		// With three titles, types 1, 2 and 3 map to indexes 0, 1 and 2.
		for (int i = 0; i < titles.length; i++) {
			mDocumentsTitles.put(i + 1, i);
		}

		// With readAgain false the XML defaults are written only the first time, so
		// loadDefaultSharedPreferences finds stored values even on a first run.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		loadSavedPreferences();
		loadDefaultSharedPreferences();
		// Queries agent_document through the ContentResolver; the platform creates the app's own
		// content providers before Application.onCreate, so DbProvider is ready here.
		setAllowDocuments();
	}

	// ---------------------------------------------------------------- preferences

	private void loadSavedPreferences() {
		// Each key has a fallback, so a first start yields empty strings, false and 0;
		// default_price_type_id falls back to the field's current value.
		SharedPreferences p = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		LOGIN = p.getString("login", "");
		PASSWORD = p.getString("password", "");
		mPhone = p.getString("phone", "");
		mAddress = p.getString("address", "");
		mLastDownloadTime = p.getString("last_download_time", "");
		mNewCatalogsFlg = p.getBoolean("new_catalogs", false);
		mFreeActionFlag = p.getBoolean("free_action", false);
		mBalanceRed = p.getInt("balance_red", 0);
		mAlwaysUseDefaultPriceFlag = p.getBoolean("always_default_price", false);
		mDefaultPriceTypeId = p.getString("default_price_type_id", mDefaultPriceTypeId);
		mUseOrdersType = p.getBoolean("use_orders_type", false);
		mOrdersType[0] = p.getString("orders_type_1", "");
		mOrdersType[1] = p.getString("orders_type_2", "");
		mOutletId = p.getString("outlet_id", "");
		mOutletName = p.getString("outlet_name", "");
		mCustomerId = p.getString("customer_id", "");
		mOrganizationId = p.getString("organization_id", "");
		mContractId = p.getString("contract_id", "");
		mPriceTypeId = p.getString("price_type_id", "");
		mProviderName = p.getString("provider_name", "");
	}

	/** Account, order-head defaults and the device/settings values. */
	public void saveCommonPreferences() {
		// commit writes synchronously before returning; mNewCatalogsFlg and the device/self values
		// are not in this set and have their own writers.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
				.putString("login", LOGIN)
				.putString("password", PASSWORD)
				.putString("phone", mPhone)
				.putString("address", mAddress)
				.putString("last_download_time", mLastDownloadTime)
				.putBoolean("free_action", mFreeActionFlag)
				.putInt("balance_red", mBalanceRed)
				.putBoolean("always_default_price", mAlwaysUseDefaultPriceFlag)
				.putString("default_price_type_id", mDefaultPriceTypeId)
				.putBoolean("use_orders_type", mUseOrdersType)
				.putString("orders_type_1", mOrdersType[0])
				.putString("orders_type_2", mOrdersType[1])
				.commit();
	}

	/**
	 * The device/self values of the account, its row in the store list (updated, or inserted for a
	 * new account), and the scan options of ScanSettingDialog.
	 */
	public void saveUserPreferences() {
		ContentValues values = new ContentValues();
		values.put("login", LOGIN);
		values.put("password", PASSWORD);
		values.put("name", mProviderName);
		// Updates every provider row with this login; only when none matched does it insert, so
		// repeated saves of one login keep a single row added here.
		if (getContentResolver().update(Provider.CONTENT_URI, values, "login=?", new String[] { LOGIN }) == 0)
			getContentResolver().insert(Provider.CONTENT_URI, values);
		// The device/self ids go to the private file, while the scan flags below go to the default
		// preferences that loadDefaultSharedPreferences reads.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
				.putString("outlet_id", mOutletId)
				.putString("outlet_name", mOutletName)
				.putString("customer_id", mCustomerId)
				.putString("organization_id", mOrganizationId)
				.putString("contract_id", mContractId)
				.putString("price_type_id", mPriceTypeId)
				.putString("provider_name", mProviderName)
				.commit();
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("pref_ask_count", PREF_ASK_COUNT)
				.putBoolean("pref_auto_scan_inv", PREF_AUTO_SCAN_INV)
				.putBoolean("pref_show_camera", PREF_SHOW_CAMERA)
				.commit();
	}

	public static void setCatalogsNewFlag(boolean flag) {
		mNewCatalogsFlg = flag;
		// Uses sInstance because the method is static; the flag is saved at once instead of
		// waiting for saveCommonPreferences.
		sInstance.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
				.putBoolean("new_catalogs", flag).commit();
	}

	/**
	 * Reads the preference screen's values. List and text preferences are stored as strings; a
	 * value that does not parse keeps the default. Reschedules the catalogue check.
	 */
	public void loadDefaultSharedPreferences() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// Numeric preferences go through parse because list and text preferences store strings;
		// "45" gives 45.
		PREF_AUTO_CHECK_DOWNLOAD = (int) parse(p, "pref_auto_check_download", 1);
		PREF_NEW_DOWNLOAD = p.getBoolean("pref_new_download", true);
		PREF_NEW_TASK_ROUTE = p.getBoolean("pref_new_task_route", true);
		PREF_CURRENCY = p.getString("pref_currency", "руб.");
		PREF_HISTORY = (int) parse(p, "pref_history", 30);
		PREF_SIZE = (int) parse(p, "pref_size", 2);
		PREF_COMPRESSION = (int) parse(p, "pref_compression", 70);
		PREF_AFTER_HEAD = (int) parse(p, "pref_after_head", 0);
		PREF_FOTO_GRID = (int) parse(p, "pref_foto_grid", 0);
		PREF_HEAD_CONTRACT = (int) parse(p, "pref_head_contract", 0);
		PREF_DELIVERY_SHIFT = parse(p, "pref_delivery_shift", 1);
		PREF_POPULAR = parse(p, "pref_popular", 30);
		PREF_CATALOG_LINEAR = p.getBoolean("pref_catalog_linear", false);
		PREF_GOODS_IN_STORAGES = p.getBoolean("pref_goods_in_storages", false);
		PREF_ASK_COUNT = p.getBoolean("pref_ask_count", false);
		PREF_AUTO_SCAN_INV = p.getBoolean("pref_auto_scan_inv", false);
		PREF_SHOW_CAMERA = p.getBoolean("pref_show_camera", true);
		// Runs last so the alarm follows the PREF_AUTO_CHECK_DOWNLOAD value just read; calling
		// this method after the user edits preferences therefore also starts or cancels the hourly
		// check.
		setCatalogAlarm();
	}

	private static long parse(SharedPreferences p, String key, long def) {
		try {
			// A missing key uses the default's text, which parses back to def; " 45 " is trimmed
			// to 45, while "abc" or "" returns def.
			return Long.parseLong(p.getString(key, "" + def).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Hourly catalogue check by CatalogAlarmReceiver while PREF_AUTO_CHECK_DOWNLOAD is not 0. */
	private void setCatalogAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, CatalogAlarmReceiver.class);
		intent.setAction(CatalogAlarmReceiver.ACTION_CHECK_CATALOG_ALARM);
		// Same receiver, action and request code 0 on each call, so FLAG_UPDATE_CURRENT yields the
		// same PendingIntent; setInexactRepeating then replaces the earlier schedule and cancel
		// removes it.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, pendingFlags());
		if (PREF_AUTO_CHECK_DOWNLOAD != 0) {
			// ELAPSED_REALTIME does not wake the device; the first check comes about an hour after
			// this call, and the system may batch the later ones.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
					AlarmManager.INTERVAL_HOUR, pi);
		} else {
			am.cancel(pi);
		}
	}

	private static int pendingFlags() {
		// FLAG_IMMUTABLE exists from M on, and newer platform releases require every PendingIntent
		// to state its mutability.
		return PendingIntent.FLAG_UPDATE_CURRENT
				| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
	}

	/** Location tracking is not part of this client: mLocationFlag is never set, so no alarm runs. */
	public void setUpdateGPSAlarm() {
		Log.i(TAG, "no location tracking in this client");
	}

	public void stopUpdateGPSAlarm() {
	}

	// ---------------------------------------------------------------- server requests

	private void startNetworkService(Intent intent) {
		try {
			startService(intent);
		} catch (IllegalStateException e) {
			// background start refused (API 26+); the next foreground request repeats it
			Log.e(TAG, "NetworkService not started: " + e.getMessage());
		}
	}

	private Intent networkIntent(String table) {
		// The table extra is the server path the service requests, such as device/self.
		Intent intent = new Intent(this, NetworkService.class);
		intent.putExtra("table", table);
		return intent;
	}

	public void askForSelf() {
		// Returns at once; the request itself runs in NetworkService.
		startNetworkService(networkIntent("device/self"));
	}

	public void askForSettings() {
		startNetworkService(networkIntent("device/settings"));
	}

	public void askForServerNotification() {
		startNetworkService(networkIntent("device/gcm/get"));
	}

	/**
	 * type 1 orders summary, 2 goods summary (replaces the goods_statistic rows), 3 averages.
	 * Dates are "yyyy-MM-dd".
	 */
	public void askForStatistic(int type, String beginDate, String endDate, boolean allOutlets,
			String outletId) {
		String table;
		switch (type) {
			case 1:
				table = "device/orders_summary";
				break;
			case 2:
				table = "device/goods_summary";
				// Old summary rows are deleted before the request is even sent, so goods_statistic
				// is empty until new rows are written.
				getContentResolver().delete(GoodsStatistic.CONTENT_URI, null, null);
				break;
			// Any type other than 1 or 2, not only 3, asks for averages.
			default:
				table = "device/avg_summary";
				break;
		}
		Intent intent = networkIntent(table);
		intent.putExtra("begin_date", beginDate);
		intent.putExtra("end_date", endDate);
		// The server receives this flag as the string "1" or "0".
		intent.putExtra("all_outlets", allOutlets ? "1" : "0");
		intent.putExtra("outlet_id", outletId);
		startNetworkService(intent);
	}

	/** Synchronous; call off the main thread. The update list, or null when the request fails. */
	public JSONObject getJsonFromServerUpdate() {
		return new JSONParser().getJSONFromUrl(SERVER_ADDRESS + "/device/update/", new Bundle());
	}

	/** Sends the order header and its lines to device/order/add; NetworkService handles the reply. */
	public void sendOrder(String orderRowId) {
		ContentResolver cr = getContentResolver();
		String[] projection = { "*" };
		String[] args = { orderRowId };
		JSONObject order = new JSONObject();
		JSONArray goods = new JSONArray();
		try {
			// A missing order row leaves order as an empty object, and the request is still sent
			// with it.
			Cursor c = cr.query(Order.CONTENT_URI, projection, "_id=?", args, null);
			if (c.moveToFirst()) {
				order = rowToJson(c);
			}
			c.close();
			// Lines are sorted by _id, so they go out in insertion order.
			c = cr.query(OrderGoods.CONTENT_URI, projection, "order_rowid=?", args, "_id");
			while (c.moveToNext()) {
				goods.put(rowToJson(c));
			}
			c.close();
		} catch (JSONException e) {
			// A JSON error is only logged; whatever was collected so far is still sent.
			Log.e(TAG, "sendOrder: " + e.getMessage());
		}
		Intent intent = networkIntent("device/order/add");
		intent.putExtra("order_android_id", orderRowId);
		intent.putExtra("order", order.toString());
		intent.putExtra("goods", goods.toString());
		startNetworkService(intent);
	}

	private static JSONObject rowToJson(Cursor c) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < c.getColumnCount(); i++) {
			String value = c.getString(i);
			// Every column is sent as a string: an INTEGER status 0 becomes "0" and SQL NULL
			// becomes "".
			o.put(c.getColumnName(i), value == null ? "" : value);
		}
		return o;
	}

	/** Readable text for a server code ("0" = order accepted); readable text passes through. */
	public String getErrorDescription(String error) {
		if (error == null) return getString(R.string.error);
		if (error.equals("0")) return getString(R.string.server_order_accepted);
		if (error.equals("2")) return getString(R.string.login_password_wrong);
		// Digits with an optional minus are server codes: "17" gives the formatted error text for
		// 17, while "Timeout" is shown as is.
		if (error.matches("-?\\d+")) return getString(R.string.server_error_code, error);
		return error;
	}

	// ---------------------------------------------------------------- orders and bag

	/** Copies the order and its lines as a new unsent order; returns the copy's _id. */
	public String copyOrder(String orderRowId) {
		ContentResolver cr = getContentResolver();
		String[] projection = { "*" };
		String[] args = { orderRowId };
		Cursor c = cr.query(Order.CONTENT_URI, projection, "_id=?", args, null);
		// When the order is not found, the original id comes back and nothing is copied.
		if (!c.moveToFirst()) {
			c.close();
			return orderRowId;
		}
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, values);
		c.close();
		long time = Calendar.getInstance().getTimeInMillis();
		// _id is dropped so the insert gets a new row id; name, times, status and order_id are
		// reset so the copy starts as a fresh document.
		values.remove("_id");
		values.put("name", getCurrDateTimeISO());
		values.put("datetime", time);
		// With PREF_DELIVERY_SHIFT 1, delivery_date = datetime + 86,400,000 ms.
		values.put("delivery_date", time + PREF_DELIVERY_SHIFT * 1000L * 60 * 60 * 24);
		values.put("status", 0);
		values.put("order_id", "");
		String newRowId = cr.insert(Order.CONTENT_URI, values).getPathSegments().get(1);

		// lines: gift_rowid points at a line of the same order, so it is remapped to the copies
		Map<String, String> newIds = new HashMap<String, String>();
		Map<String, String> giftRefs = new HashMap<String, String>();
		c = cr.query(OrderGoods.CONTENT_URI, projection, "order_rowid=?", args, "_id");
		while (c.moveToNext()) {
			values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, values);
			String oldId = values.getAsString("_id");
			values.remove("_id");
			values.put("order_rowid", newRowId);
			String lineId = cr.insert(OrderGoods.CONTENT_URI, values).getPathSegments().get(1);
			newIds.put(oldId, lineId);
			String gift = values.getAsString("gift_rowid");
			if (gift != null && !gift.equals("")) giftRefs.put(lineId, gift);
		}
		c.close();
		for (Map.Entry<String, String> e : giftRefs.entrySet()) {
			values = new ContentValues();
			String mapped = newIds.get(e.getValue());
			values.put("gift_rowid", mapped == null ? "" : mapped);
			cr.update(OrderGoods.CONTENT_URI, values, "_id=?", new String[] { e.getKey() });
		}
		// The goods rows' in-bag marks are rebuilt from the copy, so the catalogue shows the
		// copy's lines as the open bag.
		clearGoodsInBagMarks();
		setAllGoodsInBagMarks(newRowId);
		return newRowId;
	}

	/**
	 * Sum of the lines, and total after the discount: types 1, 2 and 4 are percent, others an
	 * amount.
	 */
	public void updateOrderDocument(String orderRowId, double discount, int discountType) {
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(OrderGoods.CONTENT_URI, new String[] { "*" }, "order_rowid=?",
				new String[] { orderRowId }, null);
		double sum = 0;
		while (c.moveToNext()) {
			// getDouble converts the stored text; a line whose sum is not numeric counts as 0.
			sum += c.getDouble(c.getColumnIndex("sum"));
		}
		c.close();
		double total;
		// Example: lines of 100 and 50 give sum 150; a discount of 10 with type 1 gives 135, with
		// type 3 gives 140.
		if (discountType == 1 || discountType == 2 || discountType == 4) {
			total = sum - sum * discount / 100;
		} else {
			total = sum - discount;
		}
		ContentValues values = new ContentValues();
		// sum and total_sum are stored as formatted text, matching their TEXT columns with default
		// '0.00'.
		values.put("sum", amount(sum));
		values.put("total_sum", amount(total));
		values.put("discount", discount);
		values.put("discount_type", discountType);
		cr.update(Order.CONTENT_URI, values, "_id=?", new String[] { orderRowId });
	}

	private static String amount(double value) {
		Money m = Money.locale(value);
		// Falls back to "0.00" when Money.locale yields null.
		return m != null ? m.getAmountStr() : "0.00";
	}

	/** Looks the code up in barcode (then scale.barcode); fills the goods and the scanned scale. */
	public boolean getGoodsScaleByCode(String code, ScanGood scanGood) {
		ContentResolver cr = getContentResolver();
		String[] projection = { "*" };
		String goodsId = null;
		String scaleId = null;
		// A barcode row takes precedence; scale.barcode is tried only when none matches, and only
		// the first match of each query is used.
		Cursor c = cr.query(Barcode.CONTENT_URI, projection, "barcode=?", new String[] { code }, null);
		if (c.moveToFirst()) {
			goodsId = c.getString(c.getColumnIndex("goods_id"));
			scaleId = c.getString(c.getColumnIndex("scale_id"));
		}
		c.close();
		if (goodsId == null) {
			c = cr.query(Scale.CONTENT_URI, projection, "barcode=?", new String[] { code }, null);
			if (c.moveToFirst()) {
				goodsId = c.getString(c.getColumnIndex("goods_id"));
				scaleId = c.getString(c.getColumnIndex("scale_id"));
			}
			c.close();
		}
		if (goodsId == null) return false;
		// The code counts only if that goods really has that scale; otherwise false is returned
		// and scanGood is left unchanged.
		c = cr.query(Scale.CONTENT_URI, projection, "scale_id=? AND goods_id=?",
				new String[] { scaleId, goodsId }, null);
		boolean found = c.moveToFirst();
		if (found) {
			scanGood.setGoodsId(goodsId);
			scanGood.setScanScaleId(scaleId);
			scanGood.setScanScaleName(c.getString(c.getColumnIndex("name")));
			scanGood.setScanMultiplier(multiplier(c));
		}
		c.close();
		return found;
	}

	private static double multiplier(Cursor c) {
		double m = c.getDouble(c.getColumnIndex("multiplier"));
		// Zero, negative or NULL (read as 0) becomes 1, so callers never get 0 as a multiplier.
		return m > 0 ? m : 1;
	}

	/**
	 * Fills name, image, base scale, per-unit price of the price type and the in-bag state (the
	 * goods row's marks; a goods not in the bag takes the scanned scale).
	 */
	public void getGoods(ScanGood scanGood, String priceTypeId) {
		ContentResolver cr = getContentResolver();
		String[] projection = { "*" };
		// Call after getGoodsScaleByCode: the not-in-bag branch below copies the scan scale fields
		// that method fills.
		String goodsId = scanGood.getGoodsId();
		String inBagCount = "";
		String inBagScaleId = "";
		String inBagScaleName = "";
		Cursor c = cr.query(Goods.CONTENT_URI, projection, "goods_id=?", new String[] { goodsId }, null);
		if (c.moveToFirst()) {
			scanGood.setGoodsName(c.getString(c.getColumnIndex("name")));
			scanGood.setImageLink(notNull(c.getString(c.getColumnIndex("image_link"))));
			scanGood.setBaseScaleId(notNull(c.getString(c.getColumnIndex("default_scale_id"))));
			inBagCount = notNull(c.getString(c.getColumnIndex("inbag_count")));
			inBagScaleId = notNull(c.getString(c.getColumnIndex("inbag_scale_id")));
			inBagScaleName = notNull(c.getString(c.getColumnIndex("inbag_scale")));
		}
		c.close();

		// 1 stays when the base scale row is missing.
		scanGood.setBaseMultiplier(1);
		c = cr.query(Scale.CONTENT_URI, projection, "scale_id=? AND goods_id=?",
				new String[] { scanGood.getBaseScaleId(), goodsId }, null);
		if (c.moveToFirst()) {
			scanGood.setBaseScaleName(c.getString(c.getColumnIndex("name")));
			scanGood.setBaseMultiplier(multiplier(c));
		}
		c.close();

		double price = 0;
		c = cr.query(Price.CONTENT_URI, projection, "goods_id=? AND price_type_id=?",
				new String[] { goodsId, notNull(priceTypeId) }, null);
		if (c.moveToFirst()) {
			price = c.getDouble(c.getColumnIndex("price"));
			double m = c.getDouble(c.getColumnIndex("multiplier"));
			// A price row holds the price of its own unit; dividing by that unit's multiplier
			// gives the base-unit price, so 120 for a unit of 12 gives 10. No price row leaves 0.
			if (m > 0) price /= m;
		}
		c.close();
		scanGood.setBasePrice(price);

		// An empty inbag_scale_id means the goods has no line in the bag, so the scanned scale
		// becomes the default for adding it.
		if (inBagScaleId.equals("")) {
			scanGood.setInBagGoodsCount(0);
			scanGood.setInBagScaleId(scanGood.getScanScaleId());
			scanGood.setInBagScaleName(scanGood.getScanScaleName());
			scanGood.setInBagMultiplier(scanGood.getScanMultiplier());
		} else {
			double count = 0;
			try {
				count = Double.parseDouble(inBagCount);
			} catch (NumberFormatException e) {
			}
			// An unparseable stored count is taken as 0.
			scanGood.setInBagGoodsCount(count);
			scanGood.setInBagScaleId(inBagScaleId);
			scanGood.setInBagScaleName(inBagScaleName);
			// Set to 1 first, so a bag scale that no longer exists for this goods falls back to 1.
			scanGood.setInBagMultiplier(1);
			c = cr.query(Scale.CONTENT_URI, projection, "scale_id=? AND goods_id=?",
					new String[] { inBagScaleId, goodsId }, null);
			if (c.moveToFirst()) scanGood.setInBagMultiplier(multiplier(c));
			c.close();
		}
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	/** Price type of the document (orders, inventory or return row). */
	public String getPriceType(String docRowId, int docType) {
		Uri uri;
		switch (docType) {
			case 1:
				uri = Order.CONTENT_URI;
				break;
			case 3:
				uri = Inventory.CONTENT_URI;
				break;
			case 5:
				uri = Return.CONTENT_URI;
				break;
			default:
				// Types other than 1, 3 and 5 carry no price type of their own.
				return mPriceTypeId;
		}
		String result = mPriceTypeId;
		Cursor c = getContentResolver().query(uri, new String[] { "*" }, "_id=?",
				new String[] { docRowId }, null);
		// A NULL price_type_id in the row is returned as null, not replaced by the fallback.
		if (c.moveToFirst()) result = c.getString(c.getColumnIndex("price_type_id"));
		c.close();
		return result;
	}

	/** Mirrors the scanned line onto the goods row's in-bag marks. */
	public void updateGoods(ScanGood scanGood) {
		ContentValues values = new ContentValues();
		// These marks are what getGoods later reads back as the in-bag state and what
		// clearGoodsInBagMarks empties.
		values.put("inbag_count", scanGood.getCount());
		values.put("inbag_scale_id", scanGood.getInBagScaleId());
		values.put("inbag_scale", scanGood.getInBagScaleName());
		getContentResolver().update(Goods.CONTENT_URI, values, "goods_id=?",
				new String[] { scanGood.getGoodsId() });
	}

	/** Updates the goods' non-gift line of the order, or inserts it. */
	public void saveGoodsInOrderBag(ScanGood scanGood, String orderRowId) {
		ContentValues values = new ContentValues();
		values.put("count", scanGood.getCount());
		values.put("scale_id", scanGood.getInBagScaleId());
		values.put("scale_name", scanGood.getInBagScaleName());
		values.put("multiplier", scanGood.getInBagMultiplier());
		values.put("price", scanGood.getPrice());
		values.put("sum", scanGood.getSum());
		values.put("image_link", scanGood.getImageLink());
		ContentResolver cr = getContentResolver();
		// Lines with gift_flag other than 0 are never touched here; only when no non-gift line of
		// the goods exists does the insert add one, and only then are goods_id, order_rowid,
		// goods_name and gift_flag set.
		if (cr.update(OrderGoods.CONTENT_URI, values, "goods_id=? AND order_rowid=? AND gift_flag=0",
				new String[] { scanGood.getGoodsId(), orderRowId }) == 0) {
			values.put("goods_id", scanGood.getGoodsId());
			values.put("order_rowid", orderRowId);
			values.put("goods_name", scanGood.getGoodsName());
			values.put("gift_flag", 0);
			cr.insert(OrderGoods.CONTENT_URI, values);
		}
	}

	public void clearGoodsInBagMarks() {
		ContentValues values = new ContentValues();
		values.put("inbag_count", "");
		values.put("inbag_scale_id", "");
		values.put("inbag_scale", "");
		// Only rows with a mark are rewritten; in SQL a NULL compared with <> is not true, so rows
		// holding NULL marks stay as they are.
		getContentResolver().update(Goods.CONTENT_URI, values, "inbag_scale_id<>? OR inbag_count<>?",
				new String[] { "", "" });
	}

	/** Marks every goods that has a (non-gift) line in the order. */
	public void setAllGoodsInBagMarks(String orderRowId) {
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(OrderGoods.CONTENT_URI, new String[] { "*" },
				"order_rowid=? AND gift_flag=0", new String[] { orderRowId }, null);
		// One goods update per line; saveGoodsInOrderBag keeps one non-gift line per goods, and if
		// two exist the later row read wins.
		while (c.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("inbag_count", c.getString(c.getColumnIndex("count")));
			values.put("inbag_scale_id", c.getString(c.getColumnIndex("scale_id")));
			values.put("inbag_scale", c.getString(c.getColumnIndex("scale_name")));
			cr.update(Goods.CONTENT_URI, values, "goods_id=?",
					new String[] { c.getString(c.getColumnIndex("goods_id")) });
		}
		c.close();
	}

	public void setTableUpdateTime(String name, long time) {
		ContentValues values = new ContentValues();
		values.put("updated_time", time);
		// name matches the update_table rows seeded by DbProvider, such as "goods"; an unknown
		// name updates nothing.
		getContentResolver().update(UpdateTable.CONTENT_URI, values, "name=?", new String[] { name });
	}

	/** Today's route point of the outlet is visited (status 1). */
	public void updateRoute(String outletId) {
		ContentValues values = new ContentValues();
		values.put("status", 1);
		// date is compared as the "yyyy-MM-dd" text from getCurrDateISO, so only today's point
		// changes; a null outlet id is bound as "".
		getContentResolver().update(Route.CONTENT_URI, values, "outlet_id=? AND date=?",
				new String[] { notNull(outletId), getCurrDateISO() });
	}

	/** Re-reads the allowed document types from agent_document. */
	public void setAllowDocuments() {
		List<Integer> allowed = new ArrayList<Integer>();
		Cursor c = getContentResolver().query(AgentDocument.CONTENT_URI, new String[] { "*" },
				"allow_flag=?", new String[] { "1" }, "order_by");
		if (c != null) {
			while (c.moveToNext()) {
				allowed.add(c.getInt(c.getColumnIndex("document_type")));
			}
			c.close();
		}
		// The new list is assigned only after it is complete, so the field never refers to a
		// half-filled list.
		mAllowDocuments = allowed;
	}

	public boolean isAllowDocument(String documentType) {
		try {
			// "3" is allowed if 3 was read; a non-numeric or null type makes Integer.valueOf throw
			// NumberFormatException, which counts as not allowed.
			return mAllowDocuments.contains(Integer.valueOf(documentType));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The provider row of the login, or null. */
	public ProviderData getProviderData(String login) {
		ProviderData data = null;
		// Only the first row with this login is read.
		Cursor c = getContentResolver().query(Provider.CONTENT_URI, new String[] { "*" }, "login=?",
				new String[] { notNull(login) }, null);
		if (c.moveToFirst()) {
			// Arguments go in the order name, description, address, phone, phone_str, image,
			// order_limit, which differs from the column order used when DbProvider seeds provider
			// rows.
			data = new ProviderData(c.getString(c.getColumnIndex("name")),
					c.getString(c.getColumnIndex("description")),
					c.getString(c.getColumnIndex("address")),
					c.getString(c.getColumnIndex("phone")),
					c.getString(c.getColumnIndex("phone_str")),
					c.getString(c.getColumnIndex("image")),
					c.getString(c.getColumnIndex("order_limit")));
		}
		c.close();
		return data;
	}

	// ---------------------------------------------------------------- notices

	public void showInfoDialog(String message, Context context) {
		// context must be an Activity; a dialog window cannot be shown from the application
		// context.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** id 111 new route points, 112 new catalogue data; a tap opens the app. */
	public void showNotification(int id, String title, String text) {
		Intent intent = new Intent(this, StartActivity.class);
		// The notification id doubles as request code, so each id keeps its own PendingIntent;
		// posting the same id again replaces the earlier notification.
		PendingIntent pi = PendingIntent.getActivity(this, id, intent, pendingFlags());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true);
		mNM.notify(id, builder.build());
	}

	public void playNotification() {
		Ringtone ringtone = RingtoneManager.getRingtone(this,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// getRingtone returns null when no sound can be resolved; then nothing plays.
		if (ringtone != null) ringtone.play();
	}

	// ---------------------------------------------------------------- device and jobs

	public boolean isDownloadServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// From O on getRunningServices lists only the caller's own services, which is enough to
		// find DownloadService; matching is by full class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (DownloadService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void deleteHistory() {
		new HistoryTask(this).execute();
	}

	/** ANDROID_ID, or an id generated once and kept when the device has none. */
	public String getUniqueId() {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is missing, a random UUID is stored under device_id, so the same id
		// comes back after restarts until the app's data is cleared.
		if (id == null || id.equals("")) {
			SharedPreferences p = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			id = p.getString("device_id", "");
			if (id.equals("")) {
				id = UUID.randomUUID().toString();
				p.edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

	public String getVersion() {
		try {
			// Any lookup failure gives "" instead of an exception.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public boolean isGPSOn(Activity activity) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network location being on does not.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** "yyyy-MM-dd", the server's route date. */
	public static String getCurrDateISO() {
		// Uses the device's default time zone, so the date changes at local midnight.
		return getDate(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd HH:mm": order names, sortable by time. */
	public static String getCurrDateTimeISO() {
		return getDate(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm");
	}

	public static String getDate(long milliSeconds, String pattern) {
		// A new SimpleDateFormat per call, since its instances must not be shared between threads;
		// Locale.ENGLISH keeps the digits ASCII.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(milliSeconds);
	}
}
