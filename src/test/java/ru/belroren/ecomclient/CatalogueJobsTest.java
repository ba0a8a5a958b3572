/*
 * Drives the catalogue screens end to end through the host that StoreTestBase provides. Each test
 * opens GoodsListActivity from the orders list, then taps rows, menu items and buttons, and calls
 * host.settle() after each action so that started activities, services, AsyncTasks and loaders
 * finish before any assertion. The helpers read the fragment view of the pager page now shown and
 * bind each adapter row afresh, so checks see what the adapter produces for a position. Order
 * lines are read straight from the OrderGoods provider. Several EcommApplication static fields act
 * as preferences and keep their values between tests.
 */
package ru.belroren.ecomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.OrderGoods;

/** Catalogue, search and sort, goods card and photos, on the catalogue downloaded from the stand-in. */
public class CatalogueJobsTest extends StoreTestBase {

	private static final String MILK = "Молоко 3,2% 1 л";
	/**
	 * The root groups in the order the catalogue lists them, expected whenever a test is back at
	 * the top level.
	 */
	private static final String[] GROUPS = { "Бакалея", "Молочные продукты", "Напитки" };

	/**
	 * The catalogue of the running test, read by tab(), list(), orderSum() and lines(); the photo
	 * test replaces it when it opens a second catalogue.
	 */
	private GoodsListActivity mCatalogue;

	/**
	 * Runs before every test; sort 0 gives the name-ascending order that the Бакалея list is
	 * checked against before any sort is picked.
	 */
	@Before
	public void resetSort() {
		// kept in a static field across screens, so a sort chosen by another test would stay
		EcommApplication.mSortGoodsID = 0;
	}

	/** A new order from the orders list opens the catalogue. */
	private GoodsListActivity openCatalogue() {
		// signInWithCatalogue comes from the base class and returns the main screen; the
		// add-document button then starts the catalogue, which settle() opens and resumes.
		MainActivity main = signInWithCatalogue();
		main.findViewById(R.id.buttonAddDocument).performClick();
		host.settle();
		// host.describe() is the failure message, so a wrong screen reports its title and visible
		// texts.
		assertTrue(host.describe(), host.top() instanceof GoodsListActivity);
		return mCatalogue = (GoodsListActivity) host.top();
	}

	/**
	 * Reaches the page the user sees by asking the pager's adapter for the item at the current
	 * position, cast to Fragment.
	 */
	private static Fragment page(FragmentActivity a) {
		ViewPager pager = a.findViewById(R.id.pager);
		return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	private View tab() {
		return page(mCatalogue).getView();
	}

	/**
	 * Each page holds both a list and a grid and shows one of them; when listView is hidden the
	 * grid is used, which happens when PREF_FOTO_GRID is 2.
	 */
	private AbsListView list() {
		View l = tab().findViewById(R.id.listView);
		return (AbsListView) (l.getVisibility() == View.VISIBLE ? l : tab().findViewById(R.id.gridView));
	}

	/** A row as the list binds it. */
	private View row(String name) {
		AbsListView l = list();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (text(v, R.id.goods_name).equals(name))
				return v;
		}
		throw new AssertionError(name + " not in " + names());
	}

	/**
	 * A hidden label reads as "", so a label that is not shown compares equal to an empty expected
	 * text.
	 */
	private static String text(View v, int id) {
		TextView t = v.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Collects goods_name from group rows and goods rows alike, in adapter order.
	 */
	private List<String> names() {
		AbsListView l = list();
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			r.add(text(l.getAdapter().getView(i, null, l), R.id.goods_name));
		return r;
	}

	/**
	 * Clicks with the freshly bound row, position 0 and id 0, then settles so that any page change
	 * or new screen the click starts has taken effect.
	 */
	private void tap(String name) {
		AbsListView l = list();
		View v = row(name);
		l.performItemClick(v, 0, 0);
		host.settle();
	}

	private void click(View root, int id) {
		root.findViewById(id).performClick();
		host.settle();
	}

	/**
	 * Acts as a choice from the options menu of the top activity; android.R.id.home acts as the up
	 * button.
	 */
	private void menu(int id) {
		shadowOf(host.top()).clickMenuItem(id);
		host.settle();
	}

	/**
	 * The tap must open GoodsInfoActivity; returns the view of the card page its pager currently
	 * shows.
	 */
	private View openCard(String name) {
		tap(name);
		assertTrue(host.describe(), host.top() instanceof GoodsInfoActivity);
		return page((GoodsInfoActivity) host.top()).getView();
	}

	private String orderSum() {
		return ((TextView) tab().findViewById(R.id.textViewSum)).getText().toString();
	}

	/**
	 * Sorting by gift_flag puts ordinary lines (0) before gifts (1), e.g. "Молоко 3,2% 1 л 10
	 * 899.00;Чай чёрный 100 пак. 1 0.00 gift;".
	 */
	private String lines() {
		Cursor c = mCatalogue.getContentResolver().query(OrderGoods.CONTENT_URI, new String[] { "*" }, null, null,
				"gift_flag");
		StringBuilder b = new StringBuilder();
		while (c.moveToNext())
			b.append(c.getString(c.getColumnIndex("goods_name"))).append(' ').append(c.getString(c.getColumnIndex("count")))
					.append(' ').append(c.getString(c.getColumnIndex("sum"))).append(c.getInt(c.getColumnIndex("gift_flag")) == 1 ? " gift" : "")
					.append(';');
		c.close();
		return b.toString();
	}

	@Test
	public void catalogueClimbsGroupsShowsRowsAndGoesToBag() {
		openCatalogue();
		assertEquals(Arrays.asList(GROUPS), names());
		assertEquals("0.00 руб.", orderSum());

		// Inside Напитки the subgroup Соки is listed before the goods.
		tap("Напитки");
		assertEquals(Arrays.asList("Соки", "Вода минеральная 0,5 л", "Чай чёрный 100 пак."), names());
		View water = row("Вода минеральная 0,5 л");
		// The price is shown per piece: 540 / 12 = 45.00.
		assertEquals("540 for a box of 12", "45.00", text(water, R.id.goods_price));
		assertEquals("руб.", text(water, R.id.goods_currency));
		assertEquals("В наличии", text(water, R.id.goods_rest));
		assertEquals(Color.GREEN, ((TextView) water.findViewById(R.id.goods_name)).getCurrentTextColor());
		assertTrue(!shown(water, R.id.goods_popular) && !shown(water, R.id.imageViewCart));
		assertTrue(!shown(row("Соки"), R.id.goods_currency));

		// Each level of groups is a pager page: root 0, Напитки 1, Соки 2. Back goes one page up
		// and home goes to the root, all inside the same activity.
		tap("Соки");
		ViewPager pager = mCatalogue.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Соки", pager.getAdapter().getPageTitle(2));
		assertTrue("Top50", shown(row("Сок яблочный 1 л"), R.id.goods_popular));
		mCatalogue.onBackPressed();
		host.settle();
		assertEquals(1, pager.getCurrentItem());
		menu(android.R.id.home);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(mCatalogue, host.top());

		tap("Бакалея");
		assertEquals("Под заказ", text(row("Рис длиннозёрный 900 г"), R.id.goods_rest));
		// PREF_AFTER_HEAD decides where the bag button leads: 1 opens BagActivity, 0 goes back to
		// MainActivity.
		EcommApplication.PREF_AFTER_HEAD = 1;
		click(tab(), R.id.button_to_bag);
		assertTrue(host.describe(), host.top() instanceof BagActivity);
		// Finishing the bag brings the catalogue back to the top, so the second press starts from
		// it.
		host.top().finish();
		host.settle();
		EcommApplication.PREF_AFTER_HEAD = 0;
		click(tab(), R.id.button_to_bag);
		assertTrue(host.describe(), host.top() instanceof MainActivity);
	}

	@Test
	public void searchSortAndStockFilters() {
		EcommApplication.PREF_FOTO_GRID = 1;
		openCatalogue();
		menu(R.id.action_websearch);
		assertTrue(shown(tab(), R.id.frameLayoutGoodsSearch));
		TextView search = tab().findViewById(R.id.textViewSearch);
		// A single letter leaves the root list as it was; "Мол" lists the matching group before
		// the matching goods.
		search.setText("М");
		host.settle();
		assertEquals("one letter does not search", Arrays.asList(GROUPS), names());
		search.setText("Мол");
		host.settle();
		assertEquals(Arrays.asList("Молочные продукты", MILK), names());
		search.setText("сок 1");
		host.settle();
		assertEquals("every word", Arrays.asList("Сок яблочный 1 л"), names());
		View juice = row("Сок яблочный 1 л");
		assertTrue(shown(juice, R.id.goods_popular) && juice.findViewById(R.id.image).hasOnClickListeners());
		click(tab(), R.id.buttonCustomersSearch);
		assertEquals("", search.getText().toString());
		assertEquals(Arrays.asList(GROUPS), names());
		// Rebinds the juice row's view as the convertView for position 0, a group, to check that
		// the Top50 mark and the photo click listener are cleared on reuse.
		list().getAdapter().getView(0, juice, list());
		assertTrue("a group in a reused goods row", !shown(juice, R.id.goods_popular)
				&& !juice.findViewById(R.id.image).hasOnClickListeners());
		menu(R.id.action_websearch);
		assertTrue(!shown(tab(), R.id.frameLayoutGoodsSearch));

		tap("Бакалея");
		assertEquals(Arrays.asList("Гречка 900 г", "Макароны спагетти 450 г", "Рис длиннозёрный 900 г", "Сахар 1 кг"),
				names());
		// As the asserted orders show, radio 2 sorts by name descending, radio 3 by price
		// ascending and radio 6 by rest descending.
		sort(R.id.radioButton2);
		assertEquals("name down", Arrays.asList("Сахар 1 кг", "Рис длиннозёрный 900 г", "Макароны спагетти 450 г",
				"Гречка 900 г"), names());
		sort(R.id.radioButton3);
		assertEquals("price up", Arrays.asList("Макароны спагетти 450 г", "Сахар 1 кг", "Гречка 900 г",
				"Рис длиннозёрный 900 г"), names());
		sort(R.id.radioButton6);
		assertEquals("rest down", Arrays.asList("Сахар 1 кг", "Гречка 900 г", "Макароны спагетти 450 г",
				"Рис длиннозёрный 900 г"), names());

		// With goods limited to those held in storages, rice (Под заказ) drops out. The group is
		// left and tapped again so the list reloads with the flag; tap() does the settling.
		EcommApplication.PREF_GOODS_IN_STORAGES = true;
		mCatalogue.onBackPressed();
		tap("Бакалея");
		assertEquals("no rest, no row", Arrays.asList("Сахар 1 кг", "Гречка 900 г", "Макароны спагетти 450 г"), names());
		// With the linear catalogue on, tapping Напитки lists 9 goods, milk among them, and no
		// subgroup rows.
		EcommApplication.PREF_CATALOG_LINEAR = true;
		mCatalogue.onBackPressed();
		tap("Напитки");
		List<String> all = names();
		assertEquals(all.toString(), 9, all.size());
		assertTrue(all.contains(MILK) && !all.contains("Соки"));
	}

	private void sort(int radio) {
		menu(R.id.action_sort);
		// The sort dialog is a fragment found by its tag "sort_dialog"; the radio button is
		// clicked inside its view.
		View dialog = mCatalogue.getSupportFragmentManager().findFragmentByTag("sort_dialog").getView();
		click(dialog, radio);
	}

	@Test
	public void goodsCardPutsIntoBagUpdatesAndDeletes() {
		openCatalogue();
		tap("Молочные продукты");
		View card = openCard(MILK);
		assertEquals(MILK, text(card, R.id.text_good_name));
		assertEquals("МЛ-032", text(card, R.id.text_good_article));
		assertEquals("Молоко пастеризованное, 1 л", text(card, R.id.text_good_description));
		assertEquals("В наличии", text(card, R.id.text_good_rest));
		assertEquals("шт", text(card, R.id.text_good_base_scale));
		assertTrue(((ImageView) card.findViewById(R.id.imageGoods)).getDrawable() != null);
		assertEquals("89.90", text(card, R.id.text_good_price));
		assertEquals("1", text(card, R.id.text_good_count));
		assertTrue(shown(card, R.id.button_in_good_description) && !shown(card, R.id.button_del_good_description));
		assertTrue("current action", shown(card, R.id.linear_layout_action));
		assertEquals("Чай в подарок", text(card, R.id.text_action));

		// Index 1 of the scales is упак, priced at 89.90 × 12 = 1078.80; index 0 brings back шт
		// before counting starts.
		Spinner scales = card.findViewById(R.id.spinnerScales);
		scales.setSelection(1);
		host.settle();
		assertEquals("упак", text(card, R.id.text_good_scale));
		assertEquals("1078.80", text(card, R.id.text_good_price));
		scales.setSelection(0);
		host.settle();

		// The shown 1 is replaced by the first digit typed, so 2 then 5 gives 25.
		click(card, R.id.button_two);
		click(card, R.id.button_five);
		assertEquals("the first digit replaces", "25", text(card, R.id.text_good_count));
		click(card, R.id.button_number_clear);
		click(card, R.id.button_in_good_description);
		assertEquals("empty", "Неверное число", ShadowToast.getTextOfLatestToast());
		// Two zeros give "0", not "00".
		click(card, R.id.button_zero);
		click(card, R.id.button_zero);
		assertEquals("0", text(card, R.id.text_good_count));
		ShadowToast.reset();
		click(card, R.id.button_in_good_description);
		assertEquals("zero", "Неверное число", ShadowToast.getTextOfLatestToast());
		// The comma and 5 give 0.5, and minus 1 leaves it unchanged; plus 10 then makes 10.5, and
		// minus 2 makes 8.5.
		click(card, R.id.button_comma);
		click(card, R.id.button_five);
		click(card, R.id.button_minus1);
		assertEquals("minus stops above 0.9", "0.5", text(card, R.id.text_good_count));
		click(card, R.id.button_plus10);
		click(card, R.id.button_minus2);
		assertEquals("8.5", text(card, R.id.text_good_count));
		click(card, R.id.button_number_clear);
		click(card, R.id.button_plus10);
		assertEquals("10", text(card, R.id.text_good_count));
		assertEquals("", lines());
		// Putting 10 into the bag returns to the catalogue. It writes the milk line, 10 × 89.90 =
		// 899.00, and a gift tea line at 0.00 for the current action.
		click(card, R.id.button_in_good_description);

		assertEquals(mCatalogue, host.top());
		assertEquals("a tea for 10 milk", MILK + " 10 899.00;Чай чёрный 100 пак. 1 0.00 gift;", lines());
		assertEquals("899.00 руб.", orderSum());
		View milk = row(MILK);
		assertTrue(shown(milk, R.id.imageViewCart));
		assertEquals("10 шт", text(milk, R.id.goods_inbag) + " " + text(milk, R.id.goods_inbag_scale));

		card = openCard(MILK);
		assertEquals("10", text(card, R.id.text_good_count));
		assertTrue(shown(card, R.id.button_del_good_description));
		// Another 10 raises the same line to 20 × 89.90 = 1798.00, and the gift count becomes 2;
		// no new rows are added.
		click(card, R.id.button_plus10);
		click(card, R.id.button_in_good_description);
		assertEquals("updated in place", MILK + " 20 1798.00;Чай чёрный 100 пак. 2 0.00 gift;", lines());
		assertEquals("1798.00 руб.", orderSum());

		card = openCard(MILK);
		// Deleting the milk also removes its gift line, so the sum returns to 0.00.
		click(card, R.id.button_del_good_description);
		assertEquals("", lines());
		assertEquals("0.00 руб.", orderSum());
		assertTrue(!shown(row(MILK), R.id.imageViewCart));

		card = openCard(MILK);
		click(card, R.id.imageButtonAction);
		assertTrue(host.describe(), host.top() instanceof ActionDescriptionActivity);
		assertEquals("1", host.top().getIntent().getStringExtra("id"));
	}

	@Test
	public void goodsCardOfAnotherDocumentTypeCloses() {
		// Started directly with only goods_id, the card finishes in onCreate, so the host destroys
		// it and no activity is left.
		Intent card = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("goods_id", "g01");
		host.launch(card);
		assertEquals("no document type", null, host.top());
		EcommApplication.mFreeActionFlag = true;
		host.launch(card.putExtra("document_type", 2));
		assertEquals("type 2 with the gift tab", null, host.top());
	}

	@Test
	public void photosAsListOrGridAndOnTheCard() throws Exception {
		EcommApplication.PREF_FOTO_GRID = 2;
		openCatalogue();
		tap("Молочные продукты");
		assertTrue(list() instanceof GridView);
		assertTrue(((ImageView) row(MILK).findViewById(R.id.image)).getDrawable() != null);

		// The bag button lands on a screen with the add-document button; pressing it opens a fresh
		// catalogue that reads PREF_FOTO_GRID = 1.
		click(tab(), R.id.button_to_bag);
		EcommApplication.PREF_FOTO_GRID = 1;
		click(host.top().getWindow().getDecorView(), R.id.buttonAddDocument);
		mCatalogue = (GoodsListActivity) host.top();
		tap("Молочные продукты");
		assertTrue(!(list() instanceof GridView));
		// Clicking the photo opens ImagePagerActivity with the goods' single image URL in the
		// images extra.
		click(row(MILK), R.id.image);
		assertTrue(host.describe(), host.top() instanceof ImagePagerActivity);
		String url = EcommApplication.SERVER_ADDRESS + "/images/g01.png";
		assertEquals(Arrays.asList(url), Arrays.asList(host.top().getIntent()
				.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES")));
		host.top().finish();
		host.settle();

		// With a null selection, every order gets status 1, and the card of a sent order shows no
		// buttons.
		ContentValues sent = new ContentValues();
		sent.put("status", 1);
		mCatalogue.getContentResolver().update(Order.CONTENT_URI, sent, null, null);
		View card = openCard(MILK);
		assertTrue("a sent order's card has no buttons", !shown(card, R.id.all_buttons));

		GoodsInfoActivity info = (GoodsInfoActivity) host.top();
		ViewPager pager = info.findViewById(R.id.pager);
		// The photo tab is the last page of the card's pager; its gallery's first child holds one
		// thumbnail per image, two here.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		host.settle();
		assertEquals("Фото", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		View photos = page(info).getView();
		ViewGroup strip = (ViewGroup) ((ViewGroup) photos.findViewById(R.id.mygallery)).getChildAt(0);
		assertEquals(2, strip.getChildCount());
		ImageView large = photos.findViewById(R.id.imageViewPhoto);
		assertTrue(shownPhoto(large, url));
		strip.getChildAt(1).performClick();
		assertTrue(shownPhoto(large, EcommApplication.SERVER_ADDRESS + "/images/g01b.png"));
	}

	/** The large image is the one of url once its download (on the loader's threads) has come in. */
	private boolean shownPhoto(ImageView large, String url) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			host.settle();
			java.io.File f = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
			if (f != null && large.getDrawable() instanceof BitmapDrawable && shadowOf(
					((BitmapDrawable) large.getDrawable()).getBitmap()).getDescription().contains(f.getPath()))
				return large.getVisibility() == View.VISIBLE;
			Thread.sleep(50);
		}
		return false;
	}
}
