/*
 * Drives whole order jobs through the app's own screens on a signed-in north account with its
 * catalogue downloaded, checking the content provider rows after each step. The helpers reach the
 * current screen through host.top() and call host.settle() after every action, so whatever the app
 * started has run before the next check. Each test chains the steps: create an order from the Docs
 * list, open its bag, add lines by key events or a scan result, edit the header, and send, copy or
 * delete it from the list. The static EcommApplication fields the tests set stay set for later
 * steps in the same test.
 */
package ru.belroren.ecomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.belroren.ecomclientdata.AgentDocument;
import ru.belroren.ecomclientdata.Contract;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.OrderGoods;
import ru.belroren.ecomclientdata.Outlet;
import ru.belroren.ecomclientdata.Property;

public class OrderJobsTest extends StoreTestBase {

	private final Application mApp = RuntimeEnvironment.getApplication();

	private View view(int id) {
		return host.top().findViewById(id);
	}

	private ListView list() {
		return host.top().findViewById(android.R.id.list);
	}

	/**
	 * Passes the row's own child view and adapter id, as a real tap would, so the list's click
	 * listener can read the order id from either.
	 */
	private void tapRow(int pos) {
		ListView l = list();
		l.performItemClick(l.getChildAt(pos), pos, l.getItemIdAtPosition(pos));
		host.settle();
	}

	private void back() {
		host.top().finish();
		host.settle();
	}

	/** Long press on an order row, then a pick in the row actions bar. */
	private void rowAction(MainActivity main, int pos, int item) {
		// Calls the long-click listener directly, then takes the action mode the fragment keeps in
		// its mActionMode field and fires the menu item on it. This only works after the long
		// press, which is what puts the action mode there.
		ListView l = list();
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(pos), pos, l.getItemIdAtPosition(pos));
		host.settle();
		DocumentListFragment f = (DocumentListFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		((ActionMode) f.mActionMode).getMenu().performIdentifierAction(item, 0);
		host.settle();
	}

	private Cursor rows(Uri uri, String where, String... args) {
		// Every column, ordered by _id, so rows come back in insertion order. The cursor is
		// already on its first row, so col() can be read at once; callers that may get no rows
		// check getCount() instead.
		Cursor c = mApp.getContentResolver().query(uri, new String[] {"*"}, where, args, "_id");
		c.moveToFirst();
		return c;
	}

	private static String col(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private String str(int id) {
		return mApp.getString(id);
	}

	/** New order from the Docs list; back from the catalogue; returns its row id. */
	private String newOrder() {
		click(R.id.buttonAddDocument);
		assertEquals(host.describe(), GoodsListActivity.class, host.top().getClass());
		// The new order's row id is only available from the extra the catalogue screen was started
		// with.
		String id = host.top().getIntent().getStringExtra("_id");
		back();
		return id;
	}

	/** A hardware scanner's digits and Enter. */
	private void keys(String code) {
		Activity bag = host.top();
		for (char ch : code.toCharArray()) {
			// Maps each digit to its key code, for example '5' gives KEYCODE_0 + 5, which is
			// KEYCODE_5; so code must hold digits only.
			bag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + ch - '0'));
		}
		bag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.settle();
	}

	/** The bag's scan button, and the scan app's answer as Android hands it back. */
	private void scan(String code) {
		view(R.id.button_scan_good).performClick();
		// A start for result is also recorded as a plain start, so it is taken off that queue too
		// rather than left pending.
		IntentForResult started = shadowOf(mApp).getNextStartedActivityForResult();
		shadowOf(mApp).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		// The result goes back to the bag as if the scan app had answered, with the code in
		// SCAN_RESULT.
		shadowOf(host.top()).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code));
		host.settle();
	}

	/** The scan app is installed on the device. */
	private void installScanner() {
		// Registers an activity that answers the SCAN action in the default category, so the bag's
		// intent resolves and a scan can be started.
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.google.zxing.client.android", "CaptureActivity"));
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(
				new ComponentName("com.google.zxing.client.android", "CaptureActivity"),
				new IntentFilter("com.google.zxing.client.android.SCAN") {{ addCategory(Intent.CATEGORY_DEFAULT); }});
	}

	@Test
	public void ordersAreCreatedOpenedCopiedAndDeleted() {
		MainActivity main = signInWithCatalogue();
		String first = newOrder();
		Cursor c = rows(Order.CONTENT_URI, "_id=?", first);
		// A new order copies its header from the signed-in outlet: customer, contract,
		// organization, price type and provider, with status 0.
		assertEquals("o1 cust1 c1 org1 pt1 north 0", col(c, "outlet_id") + " " + col(c, "customer_id") + " "
				+ col(c, "contract_id") + " " + col(c, "organization_id") + " " + col(c, "price_type_id") + " "
				+ col(c, "provider") + " " + col(c, "status"));
		c.close();
		assertEquals(1, list().getCount());

		// Set before the bag opens, so its rows are built with this value; the line's image view
		// is checked below.
		EcommApplication.PREF_FOTO_GRID = 1;
		tapRow(0);
		assertEquals(BagActivity.class, host.top().getClass());
		assertEquals(first, host.top().getIntent().getStringExtra("_id"));
		keys("4600000000015");
		ContentValues gift = new ContentValues();
		gift.put("order_rowid", first);
		gift.put("goods_id", "g02");
		gift.put("goods_name", "Подарок");
		gift.put("gift_flag", 1);
		gift.put("count", "1");
		// The gift line is written straight to the provider, and the settle lets the open bag
		// requery it. It is then listed first, ahead of the scanned line.
		mApp.getContentResolver().insert(OrderGoods.CONTENT_URI, gift);
		host.settle();
		assertEquals(2, list().getCount());
		View giftRow = list().getChildAt(0);
		assertEquals(View.VISIBLE, giftRow.findViewById(R.id.bag_goods_gift).getVisibility());
		View line = list().getChildAt(1);
		assertEquals(View.GONE, line.findViewById(R.id.bag_goods_gift).getVisibility());
		assertNotNull(line.findViewById(R.id.image));
		assertEquals("89.90 1 89.90 шт", ((TextView) line.findViewById(R.id.bag_goods_price)).getText() + " "
				+ ((TextView) line.findViewById(R.id.bag_goods_count)).getText() + " "
				+ ((TextView) line.findViewById(R.id.bag_goods_sum)).getText() + " "
				+ ((TextView) line.findViewById(R.id.bag_goods_scale)).getText());
		// A gift row opens its description with type 1, while an ordinary line opens the goods
		// card for its goods_id.
		tapRow(0);
		assertEquals(host.describe(), GiftDescriptionActivity.class, host.top().getClass());
		assertEquals(1, host.top().getIntent().getIntExtra("type", -1));
		back();
		tapRow(1);
		assertEquals(host.describe(), GoodsInfoActivity.class, host.top().getClass());
		assertEquals("g01", host.top().getIntent().getStringExtra("goods_id"));
		back();
		click(R.id.button_add_good);
		assertEquals(host.describe(), GoodsListActivity.class, host.top().getClass());
		back();
		// The first back closes the catalogue opened from the bag, the second closes the bag
		// itself, returning to the Docs list.
		back();

		// names are to the minute: the first order is made an older one
		ContentValues older = new ContentValues();
		older.put("name", "2020-01-01 10:00");
		mApp.getContentResolver().update(Order.CONTENT_URI, older, "_id=?", new String[] {first});
		rowAction(main, 0, R.id.item_copy);
		assertEquals(host.describe(), BagActivity.class, host.top().getClass());
		String copy = host.top().getIntent().getStringExtra("_id");
		c = rows(Order.CONTENT_URI, "_id=?", copy);
		// The copy is a new unsent order (status 0) for the same outlet, and its bag already holds
		// the two copied lines.
		assertEquals("0 o1", col(c, "status") + " " + col(c, "outlet_id"));
		c.close();
		assertEquals(2, list().getCount());
		back();
		assertEquals(2, list().getCount());
		assertEquals(Long.parseLong(copy), list().getItemIdAtPosition(0));
		// An unsent order shows the refresh icon; a sent one shows the done icon, as checked at
		// the end of the send test.
		assertEquals(R.drawable.ic_action_refresh, statusIcon(0));

		// Sending from a list row only shows a toast pointing to sending from the bag.
		rowAction(main, 0, R.id.item_send);
		assertEquals(str(R.string.send_from_bag), ShadowToast.getTextOfLatestToast());

		// Deleting the copy removes its lines too, while the first order keeps its own two lines.
		rowAction(main, 0, R.id.item_delete);
		assertEquals(1, list().getCount());
		assertEquals(0, rows(Order.CONTENT_URI, "_id=?", copy).getCount());
		assertEquals(0, rows(OrderGoods.CONTENT_URI, "order_rowid=?", copy).getCount());
		assertEquals(2, rows(OrderGoods.CONTENT_URI, "order_rowid=?", first).getCount());
	}

	private void dialogSays(int id) {
		// The host's text description lists an open dialog as "[dialog]" followed by its message
		// on an indented line; the dialog is then dismissed so the next step sees the screen
		// again.
		assertTrue(host.describe(), host.describe().contains("[dialog]\n  " + str(id)));
		ShadowDialog.getLatestDialog().dismiss();
		host.settle();
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	@Test
	public void infoShowsTheHeaderAndEditSavesIt() {
		signInWithCatalogue();
		String id = newOrder();
		// The info button of the order's row, not the row itself, which would open the bag.
		list().getChildAt(0).findViewById(R.id.imagebutton_order_info).performClick();
		host.settle();
		assertEquals(host.describe(), DocumentInfoActivity.class, host.top().getClass());
		assertEquals("Магазин «Ромашка» на Садовой не отправлен " + id, text(R.id.text_outlet_name) + " "
				+ text(R.id.text_document_status) + " " + text(R.id.text_document_id));

		// an order without a contract is offered one; a contract without a price type takes the
		// store's default one
		ContentValues none = new ContentValues();
		none.putNull("contract_id");
		mApp.getContentResolver().update(Order.CONTENT_URI, none, "_id=?", new String[] {id});
		none.clear();
		none.putNull("price_type_id");
		mApp.getContentResolver().update(Contract.CONTENT_URI, none, "contract_id=?", new String[] {"c1"});
		EcommApplication.mDefaultPriceTypeId = "pt1";
		click(R.id.buttonDocumentEdit);
		assertEquals(host.describe(), DocumentHeadActivity.class, host.top().getClass());
		// The contract spinner's listener is called directly for its first row, which fills the
		// price type spinner. That contract was just stripped of its price type, so the store
		// default set just above, pt1, is expected.
		Spinner contracts = (Spinner) view(R.id.spinnerOrganization);
		contracts.getOnItemSelectedListener().onItemSelected(contracts, null, 0, contracts.getItemIdAtPosition(0));
		EcommApplication.mDefaultPriceTypeId = "00000000-0000-0000-0000-000000000000";
		assertEquals("pt1", col((Cursor) ((Spinner) view(R.id.spinnerPriceType)).getSelectedItem(), "price_type_id"));
		EcommApplication.mContractId = "";
		click(R.id.buttonOk);
		// With the contract given, OK still stops until a phone and an address are typed.
		dialogSays(R.string.no_contract);
		EcommApplication.mContractId = "c1";
		click(R.id.buttonOk);
		dialogSays(R.string.no_phone_address);

		type(R.id.editTextPhone, "+79005556677");
		type(R.id.editTextAddress, "Садовая, 5");
		type(R.id.editTextComment, "к обеду");
		View props = view(R.id.layout_property);
		((EditText) props.findViewWithTag("pr1")).setText("Иванов");
		((EditText) props.findViewWithTag("pr2")).setText("3");
		((CheckBox) props.findViewWithTag("pr3")).setChecked(true);
		((android.widget.DatePicker) props.findViewWithTag("pr4")).updateDate(2030, 4, 9);
		((Spinner) props.findViewWithTag("pr5")).setSelection(1);
		((android.widget.DatePicker) view(R.id.datePickerDelivery)).updateDate(2030, 4, 10);
		((Spinner) view(R.id.spinnerOrdersType)).setSelection(1);
		click(R.id.buttonOk);
		assertEquals(host.describe(), DocumentInfoActivity.class, host.top().getClass());
		assertEquals("к обеду 10.05.2030", text(R.id.text_document_comment) + " " + text(R.id.text_document_delivery_date));

		Cursor c = rows(Order.CONTENT_URI, "_id=?", id);
		assertEquals("+79005556677 Садовая, 5 Срочный", col(c, "phone") + " " + col(c, "address") + " " + col(c, "orders_type"));
		// Properties are read back by _id, in the order they were saved. Each is stored as text:
		// the checkbox as 1, the date as dd.MM.yyyy and the spinner as its picked text.
		c = rows(Property.CONTENT_URI, "document_rowid=?", id);
		StringBuilder saved = new StringBuilder();
		do {
			saved.append(col(c, "property_template_id")).append('=').append(col(c, "value")).append(';');
		} while (c.moveToNext());
		assertEquals("pr1=Иванов;pr2=3;pr3=1;pr4=09.05.2030;pr5=Безналичный расчёт;", saved.toString());
		// Saving the header also keeps the phone in EcommApplication.mPhone.
		assertEquals("+79005556677", EcommApplication.mPhone);

		// Reopening the edit screen must show the saved values, not empty fields.
		click(R.id.buttonDocumentEdit);
		props = view(R.id.layout_property);
		assertEquals("Иванов", ((EditText) props.findViewWithTag("pr1")).getText().toString());
		assertTrue(((CheckBox) props.findViewWithTag("pr3")).isChecked());
		assertEquals(1, ((Spinner) view(R.id.spinnerOrdersType)).getSelectedItemPosition());
		back();

		// another document type's property of the same row id is not this order's
		ContentValues other = new ContentValues();
		other.put("document_rowid", id);
		other.put("document_type", 2);
		other.put("property_template_id", "pr1");
		other.put("value", "Петров");
		mApp.getContentResolver().insert(Property.CONTENT_URI, other);
		click(R.id.buttonDocumentEdit);
		assertEquals("Иванов", ((EditText) view(R.id.layout_property).findViewWithTag("pr1")).getText().toString());
		back();

		// an order the store has processed (status 2) can't be edited either
		ContentValues processed = new ContentValues();
		processed.put("status", 2);
		mApp.getContentResolver().update(Order.CONTENT_URI, processed, "_id=?", new String[] {id});
		host.settle();
		// The settle lets the info screen react to the status change made behind it.
		assertEquals(View.GONE, view(R.id.buttonDocumentEdit).getVisibility());
	}

	@Test
	public void bagScansLinesAndSendsTheOrder() {
		signInWithCatalogue();
		installScanner();
		String id = newOrder();
		tapRow(0);
		assertTrue(title(), title().startsWith("*"));
		// The bag shows the outlet's order limit, here 3000.
		assertEquals("3000", text(R.id.textViewLimit));
		assertEquals("0.00 0.00", text(R.id.textViewDiscount) + " " + text(R.id.textViewTotal));
		click(R.id.button_send);
		dialogSays(R.string.empty_bag);

		scan("123");
		// An unknown code is reported with the code appended, both for a scan result and for typed
		// keys, and adds no line.
		assertEquals(str(R.string.no_barcode) + " = 123", ShadowToast.getTextOfLatestToast());
		keys("999");
		assertEquals(str(R.string.no_barcode) + " = 999", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list().getCount());
		scan("4600000000015");
		assertEquals(1, list().getCount());
		assertEquals("89.90 89.90", text(R.id.textViewSum) + " " + text(R.id.textViewTotal));
		view(R.id.button_send).performClick();
		host.settle();
		// 89.90 is under the minimum, so the dialog names the 1000 it must reach.
		assertTrue(host.describe(), host.describe().contains(str(R.string.sum_less_then_limit) + " 1000"));
		ShadowDialog.getLatestDialog().dismiss();

		// the scan settings from the bag's menu: ask the count
		((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_scansetting, 0);
		host.settle();
		View dialog = ((ScanSettingDialog) ((BagActivity) host.top()).getSupportFragmentManager()
				.findFragmentByTag("scan_dialog1")).getView();
		((CheckBox) dialog.findViewById(R.id.checkBoxAskCount)).setChecked(true);
		dialog.findViewById(R.id.buttonOk).performClick();
		host.settle();
		// The dialog's OK writes the ask-count choice to the default shared preferences, which the
		// next scan reads.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("pref_ask_count", false));

		scan("4600000000022");
		// With ask count on, a known code opens the count screen instead of adding the line at
		// once.
		assertEquals(host.describe(), EnterBoxActivity.class, host.top().getClass());
		click(R.id.button_two);
		click(R.id.buttonYes);
		keys("4600000000039");
		assertEquals(host.describe(), EnterBoxActivity.class, host.top().getClass());
		click(R.id.buttonYes);
		assertEquals(2, list().getCount());
		Cursor c = rows(OrderGoods.CONTENT_URI, "order_rowid=?", id);
		// g01 comes first by _id, and its sum is 25 × 89.90 = 2247.50. Adding g02's 79.50 gives
		// the 2327.00 total.
		assertEquals("g01 25 2247.50", col(c, "goods_id") + " " + col(c, "count") + " " + col(c, "sum"));
		c.moveToNext();
		assertEquals("g02 1 79.50", col(c, "goods_id") + " " + col(c, "count") + " " + col(c, "sum"));
		assertEquals("2327.00", text(R.id.textViewTotal));

		// over the outlet's limit the order is not sent
		ContentValues limit = new ContentValues();
		limit.put("order_limit", "2000");
		// 2327.00 is over the limit of 2000, so sending stops with the over-limit dialog; the
		// limit is then set back to 3000.
		mApp.getContentResolver().update(Outlet.CONTENT_URI, limit, "outlet_id=?", new String[] {"o1"});
		host.settle();
		view(R.id.button_send).performClick();
		host.settle();
		dialogSays(R.string.sum_more_then_limit);
		limit.put("order_limit", "3000");
		mApp.getContentResolver().update(Outlet.CONTENT_URI, limit, "outlet_id=?", new String[] {"o1"});
		host.settle();
		ContentValues allow = new ContentValues();
		allow.put("allow_flag", 1);
		// Allows document types 2 and 5 for the agent. setAllowDocuments() is called after the
		// inserts, so the app reloads the list before the bag's return and payment buttons are
		// used.
		for (int type : new int[] {2, 5}) {
			allow.put("document_type", type);
			mApp.getContentResolver().insert(AgentDocument.CONTENT_URI, allow);
		}
		EcommApplication.getInstance().setAllowDocuments();

		// The order has no phone or address yet, so sending opens the header screen first, and its
		// OK sends the order.
		click(R.id.button_send);
		assertEquals(host.describe(), DocumentHeadActivity.class, host.top().getClass());
		type(R.id.editTextPhone, "+79005556677");
		type(R.id.editTextAddress, "Садовая, 5");
		click(R.id.buttonOk);
		assertEquals(BagActivity.class, host.top().getClass());
		assertEquals(str(R.string.server_order_accepted), ShadowToast.getTextOfLatestToast());
		c = rows(Order.CONTENT_URI, "_id=?", id);
		// Once the store accepts the order, it is marked status 1 with the store's order number 1.
		// The bag then hides its actions and its add button, and the title loses its leading "*".
		assertEquals("1 1", col(c, "status") + " " + col(c, "order_id"));
		assertEquals(View.GONE, view(R.id.linearLayoutBagActions).getVisibility());
		assertEquals(View.GONE, view(R.id.button_add_good).getVisibility());
		assertTrue(title(), !title().startsWith("*"));
		// a return and a payment have no screen of their own here: each closes, and the order is
		// not sent again when the payment's head screen answers
		click(R.id.button_return);
		click(R.id.button_pko);
		assertEquals(id, host.top().getIntent().getStringExtra("_id"));
		// Toasts are cleared first, so a count of 0 after the payment's result shows that nothing
		// was sent or reported.
		ShadowToast.reset();
		view(R.id.button_pko).performClick();
		IntentForResult payment = shadowOf(mApp).getNextStartedActivityForResult();
		shadowOf(mApp).getNextStartedActivity();
		shadowOf(host.top()).receiveResult(payment.intent, Activity.RESULT_OK, new Intent());
		host.settle();
		assertEquals(0, ShadowToast.shownToastCount());
		back();
		// The sent order's row shows the store's number with a "№" prefix.
		assertEquals("№1", ((TextView) list().getChildAt(0).findViewById(R.id.textViewOrderId)).getText().toString());
		assertEquals(R.drawable.ic_action_done, statusIcon(0));
		long unsentId = Long.parseLong(newOrder());
		// both orders may share a minute, so either may be listed first
		int sent = unsentId == list().getItemIdAtPosition(0) ? 1 : 0;
		// The unsent order's row is built into the sent row's view, so a view that showed "№1"
		// must have its number cleared and its sum set to 0.00.
		View unsent = list().getAdapter().getView(1 - sent, list().getChildAt(sent), list());
		assertEquals(" 0.00", ((TextView) unsent.findViewById(R.id.textViewOrderId)).getText() + " "
				+ ((TextView) unsent.findViewById(R.id.textViewOrderSum)).getText());
	}

	private int statusIcon(int pos) {
		// The status icon is identified by the drawable resource it was created from.
		android.widget.ImageView icon = list().getChildAt(pos).findViewById(R.id.imageview_order_status);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private String title() {
		// An unsent order's bag title starts with "*".
		return String.valueOf(((BagActivity) host.top()).getSupportActionBar().getTitle());
	}
}
