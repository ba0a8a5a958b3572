/*
 * Robolectric tests that drive the app's outlet documents, statistics, credit, server
 * notification, photo upload and question screens, using the host, click and sign-in helpers
 * inherited from StoreTestBase. Most document and statistics tests begin with makeOrder, which
 * signs in, adds an order of three pieces of one good to outlet o1 and returns the order's row id.
 * The report tests then reach a result screen through filter and report. The photo test writes
 * small JPEGs, inserts answer and report image rows, runs UploadService through upload, and then
 * checks each row's upload column and the files in the class-wide uploads directory.
 */
package ru.belroren.ecomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.belroren.ecomclientdata.Answer;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.ReportImage;

public class DocumentJobsTest extends StoreTestBase {

	/**
	 * Shared by every test in the class. The photo test expects exactly two files here, so no
	 * other test in the class may write uploads.
	 */
	private static File sUploads;

	/**
	 * Runs once before any test, so the storeserver.uploads property already names this directory
	 * when the first request is made.
	 */
	@BeforeClass
	public static void uploadsDir() throws Exception {
		sUploads = Files.createTempDirectory("j12-uploads").toFile();
		System.setProperty("storeserver.uploads", sUploads.getPath());
	}

	/**
	 * The files are deleted first because File.delete does not remove a directory that still has
	 * entries.
	 */
	@AfterClass
	public static void dropUploadsDir() {
		System.clearProperty("storeserver.uploads");
		for (File f : sUploads.listFiles()) {
			f.delete();
		}
		sUploads.delete();
	}

	/**
	 * Extras come in key, value pairs: ("outlet_id", "o1", "name", "Магазин") puts two string
	 * extras. An odd count throws ArrayIndexOutOfBoundsException at extras[k + 1].
	 */
	private Activity launch(Class<? extends Activity> cls, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return host.launch(i);
	}

	/**
	 * Reads from whichever activity is on top now, so it must be called after the screen has
	 * settled.
	 */
	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/** The outlet's documents screen; the orders tab's add button makes an order, filled here as the goods list does. */
	private String makeOrder() {
		signInWithCatalogue();
		launch(OutletDocumentsActivity.class, "outlet_id", "o1", "name", "Магазин", "customer_id", "cust1");
		click(R.id.buttonAddDocument);
		GoodsListActivity goods = (GoodsListActivity) host.top();
		EcommApplication app = EcommApplication.getInstance();
		ScanGood g = new ScanGood();
		// The good is found by its scale code and filled into g, then priced with the goods
		// screen's own price type.
		assertTrue(app.getGoodsScaleByCode("4600000000015", g));
		app.getGoods(g, goods.mPriceTypeId);
		g.setScanGoodsCount(3);
		assertEquals("3 scanned pieces", 3, g.getBaseCount(), 0);
		// The good is saved into the order's bag before the order is recomputed, so the order
		// total includes the three pieces.
		app.saveGoodsInOrderBag(g, goods.mDocumentRowId);
		app.updateOrderDocument(goods.mDocumentRowId, 0, 0);
		// Finishing and settling brings the documents screen back to the top, and callers cast
		// host.top() to OutletDocumentsActivity.
		goods.finish();
		host.settle();
		return goods.mDocumentRowId;
	}

	/** Picks a report on the statistics choice screen and today as its days on the filter. */
	private void filter(int button) {
		click(button);
		assertTrue(host.describe(), host.top() instanceof StatisticFiltrActivity);
		Calendar now = Calendar.getInstance();
		// Setting both the begin and end pickers to today limits the report to orders made during
		// this test run.
		for (int id : new int[] {R.id.datePickerDateBegin, R.id.datePickerDateEnd}) {
			((DatePicker) host.top().findViewById(id)).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * The filter's OK button must open the result screen. host.describe() is the assertion
	 * message, so a failure shows what was on screen instead.
	 */
	private void report(int button) {
		filter(button);
		click(R.id.buttonOk);
		assertTrue(host.describe(), host.top() instanceof StatisticResultActivity);
	}

	@Test
	public void outletDocumentsListTheOutletsOrdersAndOpenStatistics() {
		String rowId = makeOrder();
		OutletDocumentsActivity docs = (OutletDocumentsActivity) host.top();
		assertEquals("Магазин", docs.getSupportActionBar().getTitle());
		ViewPager pager = docs.findViewById(R.id.pager);
		// With a single order, the pager has only the orders tab.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Заказ", pager.getAdapter().getPageTitle(0));
		ListView list = docs.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		// The list's item id is the order's row id, which ties the row shown to the order that
		// makeOrder created.
		assertEquals(Long.parseLong(rowId), list.getItemIdAtPosition(0));
		assertTrue(host.describe(), host.describe().contains("269.70"));

		Toolbar toolbar = docs.findViewById(R.id.toolbar);
		// The statistics menu action opens the choice screen and passes the outlet's id on as the
		// outlet_id extra.
		toolbar.getMenu().performIdentifierAction(R.id.action_statistic, 0);
		host.settle();
		assertEquals(StatisticChoiseActivity.class, host.top().getClass());
		assertEquals("o1", host.top().getIntent().getStringExtra("outlet_id"));
	}

	@Test
	public void statisticsOfTheSentOrderForTheOutlet() {
		String rowId = makeOrder();
		// Once the send has settled, the order row's status is 1.
		EcommApplication.getInstance().sendOrder(rowId);
		host.settle();
		Cursor c = host.top().getContentResolver().query(Order.CONTENT_URI, new String[] {"*"}, "_id=?", new String[] {rowId}, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(c.getColumnIndex("status")));
		c.close();

		launch(StatisticChoiseActivity.class, "outlet_id", "o1");
		// Sums report: the three pieces total 269.70, and with no payments the payment sum is
		// 0.00.
		report(R.id.buttonSum);
		assertEquals("269.70 руб.", text(R.id.text_orders_sum));
		assertEquals("269.70 руб.", text(R.id.text_orders_total_sum));
		assertEquals("0.00 руб.", text(R.id.text_payment_sum));
		// Closing the result returns to the choice screen, so report can be called again without
		// relaunching it.
		click(R.id.buttonClose);

		report(R.id.buttonGoods);
		ListView goods = host.top().findViewById(android.R.id.list);
		assertEquals(1, goods.getCount());
		assertTrue(host.describe(), host.describe().contains("3 шт"));
		click(R.id.buttonDocumentClose);

		// With one order of one position, the average per order is the same as its total of
		// 269.70.
		report(R.id.buttonAvg);
		assertEquals("1", text(R.id.text_position_count));
		assertEquals("3", text(R.id.text_goods_count));
		assertEquals("269.70 руб.", text(R.id.text_order_count));
	}

	@Test
	public void statisticsForAllOutletsOrAPickedOneAndErrorToast() {
		String rowId = makeOrder();
		EcommApplication.getInstance().sendOrder(rowId);
		host.settle();
		// With outlet_id "0", the order of o1 still appears in the sum, so the report covers every
		// outlet.
		launch(StatisticChoiseActivity.class, "outlet_id", "0");
		report(R.id.buttonSum);
		assertEquals("269.70 руб.", text(R.id.text_orders_sum));
		click(R.id.buttonClose);

		// Only the filter is opened here, so the outlet check box and spinner can be changed
		// before OK.
		filter(R.id.buttonSum);
		CheckBox all = host.top().findViewById(R.id.checkBoxAllOutlet);
		all.setChecked(false);
		Spinner outlets = host.top().findViewById(R.id.spinnerAllOutlet);
		// The spinner rows are cursors, and the matching row is found by its outlet_id column. The
		// loop does not break, so the last match would be selected.
		for (int i = 0; i < outlets.getCount(); i++) {
			Cursor o = (Cursor) outlets.getItemAtPosition(i);
			if (o.getString(o.getColumnIndex("outlet_id")).equals("o2")) {
				outlets.setSelection(i);
			}
		}
		// Settling lets the spinner selection take effect before OK is pressed.
		host.settle();
		click(R.id.buttonOk);
		// Outlet o2 has no orders, so its sum is zero.
		assertEquals("0.00 руб.", text(R.id.text_orders_sum));
		click(R.id.buttonClose);

		// The static password is changed, so the next statistics request fails and its error
		// arrives as a toast.
		EcommApplication.PASSWORD = "wrong";
		report(R.id.buttonSum);
		assertEquals(EcommApplication.getInstance().getString(R.string.login_password_wrong), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void outletInfoInTheDrawerOpensItsCredits() {
		MainActivity main = signInWithCatalogue();
		android.support.design.widget.NavigationView nav = main.findViewById(R.id.navigation);
		// Clicking the outlet info block in the drawer header opens the outlet's credits screen.
		nav.getHeaderView(0).findViewById(R.id.linearLayoutOutletInfo).performClick();
		host.settle();
		assertEquals(OutletCreditActivity.class, host.top().getClass());
		ListView list = host.top().findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		String seen = host.describe();
		// The list shows two credit rows, including invoice №101 and the amount 1250.5, and
		// document №202 is not among them.
		assertTrue(seen, seen.contains("Накладная №101 от 05.02.2024") && seen.contains("1250.5") && !seen.contains("№202"));
	}

	@Test
	public void serverNotificationsNewestFirstWithTypeText() {
		signIn("north");
		launch(ServerNotificationActivity.class);
		ListView list = host.top().findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		// The first row is the newer notification.
		TextView first = list.getChildAt(0).findViewById(R.id.textViewMessage);
		assertTrue(first.getText().toString().startsWith("Напоминаем об оплате"));
		assertEquals("Оплата", ((TextView) list.getChildAt(0).findViewById(R.id.textViewNotificationType)).getText().toString());
		// The second row's type is shown as the raw value "2" rather than a name.
		assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.textViewNotificationType)).getText().toString());
	}

	private String photo(ContentValues row, android.net.Uri uri, String name) throws Exception {
		File f = new File(host.top().getFilesDir(), name + ".jpg");
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", f);
		row.put(uri == Answer.CONTENT_URI ? "answer" : "link", "file://" + f.getPath());
		return host.top().getContentResolver().insert(uri, row).getPathSegments().get(1);
	}

	/**
	 * Expects a row with the given id to exist, because moveToFirst's result is not checked.
	 */
	private String uploaded(android.net.Uri uri, String id) {
		Cursor c = host.top().getContentResolver().query(uri, new String[] {"*"}, "_id=?", new String[] {id}, null);
		c.moveToFirst();
		String res = c.getString(c.getColumnIndex("upload"));
		c.close();
		return res;
	}

	/**
	 * Starts UploadService for one document, with a fixed datetime string and a type. This test
	 * uses 4 for interview answers and 6 for report images, and the settle runs the service to its
	 * end.
	 */
	private void upload(int type, String docId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UploadService.class);
		i.putExtra("document_android_id", docId);
		i.putExtra("document_datetime", "1717236000000");
		i.putExtra("document_type", type);
		RuntimeEnvironment.getApplication().startService(i);
		host.settle();
	}

	@Test
	public void photoUploadSendsNewAnswerAndReportImages() throws Exception {
		signIn("north");
		ContentValues a = new ContentValues();
		a.put("interview_rowid", "7");
		a.put("question_template_id", "q1");
		a.put("type", 6);
		String answerId = photo(a, Answer.CONTENT_URI, "a");
		ContentValues r = new ContentValues();
		r.put("report_rowid", "9");
		String reportId = photo(r, ReportImage.CONTENT_URI, "r");
		// The third image has upload already "1", so it must not be sent. The count of two files
		// below confirms this.
		r.put("upload", "1");
		photo(r, ReportImage.CONTENT_URI, "done");

		upload(4, "7");
		upload(6, "9");
		assertEquals("1", uploaded(Answer.CONTENT_URI, answerId));
		assertEquals("1", uploaded(ReportImage.CONTENT_URI, reportId));
		// Uploaded files are named kind-login-document-row.jpg. For example, answer row 3 of
		// interview 7 for login north becomes interview-north-7-3.jpg.
		assertTrue(new File(sUploads, "interview-north-7-" + answerId + ".jpg").length() > 0);
		assertTrue(new File(sUploads, "report-north-9-" + reportId + ".jpg").length() > 0);
		assertEquals(2, sUploads.list().length);

		// With a wrong password, a new image stays at upload "0", and the service's last broadcast
		// carries foto_upload_error in its "error" extra.
		EcommApplication.PASSWORD = "wrong";
		r.put("upload", "0");
		String refused = photo(r, ReportImage.CONTENT_URI, "refused");
		upload(6, "9");
		assertEquals("0", uploaded(ReportImage.CONTENT_URI, refused));
		Intent error = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals(EcommApplication.getInstance().getString(R.string.foto_upload_error), error.getStringExtra("error"));
	}

	@Test
	public void questionShowsItsTextAndAnswersYesOrNo() {
		// The question is passed as a string resource id, and the screen shows that string.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class).putExtra("question", R.string.new_data_dialog);
		Activity q = host.launch(i);
		assertEquals(q.getString(R.string.new_data_dialog), text(R.id.textQuestion));
		click(R.id.buttonYes);
		// Yes finishes with RESULT_OK, and No with RESULT_CANCELED.
		assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
		q = host.launch(i);
		click(R.id.buttonNo);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
		assertTrue(q.isFinishing());
		// without a question the screen still opens, with no text
		q = host.launch(new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class).putExtra("other", 1));
		assertEquals("", text(R.id.textQuestion));
	}
}
