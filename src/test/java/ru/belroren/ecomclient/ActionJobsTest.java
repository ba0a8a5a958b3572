/*
 * Drives the real activities and fragments through host from StoreTestBase. The helpers find a
 * shown fragment, tap views, pick list rows by their cursor values and dump tables as strings for
 * comparison. Each test starts with openAction, and most then add goods to the bag through card.
 * host.settle runs after every interaction so that the next lookup sees its effects. Assertions
 * check both the screen text and the rows of Order and OrderGoods.
 */
package ru.belroren.ecomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.OrderGoods;

/**
 * Actions and gifts: the action list and its tabs, ordering an action's goods with the gift its
 * rule gives, the action gift line of the bag and the hand-picked (free) gift. The stand-in's
 * action 1 gives one pack of tea (or two of sugar) for every 10 milk or kefir or 1000 roubles.
 */
public class ActionJobsTest extends StoreTestBase {

	/**
	 * Set by openAction; table queries through it, so openAction must run before any table call.
	 */
	private MainActivity mMain;

	/** The view of the shown fragment of that class on the top screen. */
	private View page(Class<?> cls) {
		// Looks only at the top activity's fragments; the first fragment of the class wins.
		for (Fragment f : ((AppCompatActivity) host.top()).getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not shown: " + host.describe());
	}

	private void tap(View root, int... ids) {
		for (int id : ids) {
			root.findViewById(id).performClick();
			// Settling after each tap lets a later id in the list see the result of the earlier
			// ones, e.g. the digits keyed into a count.
			host.settle();
		}
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the first row of the list whose cursor has every column=value pair given. */
	private void row(View root, String... pairs) {
		ListView list = root.findViewById(android.R.id.list);
		// The labelled loop lets one mismatched pair skip straight to the next row.
		rows:
		for (int i = 0; i < list.getCount(); i++) {
			Cursor c = (Cursor) list.getItemAtPosition(i);
			for (int k = 0; k < pairs.length; k += 2) {
				// A NULL column never matches, because equals(null) is false; an unknown column
				// name throws from getColumnIndexOrThrow.
				if (!pairs[k + 1].equals(c.getString(c.getColumnIndexOrThrow(pairs[k])))) {
					continue rows;
				}
			}
			list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
			host.settle();
			return;
		}
		throw new AssertionError(java.util.Arrays.toString(pairs) + " not listed: " + host.describe());
	}

	/** Given columns of every row of a table by _id: "a b|a b|". */
	private String table(Uri uri, String columns) {
		// "*" fetches every column, and ordering by _id keeps the dump stable between runs.
		Cursor c = mMain.getContentResolver().query(uri, new String[] {"*"}, null, null, "_id");
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			String sep = "";
			for (String col : columns.split(",")) {
				// A NULL value is appended as the text "null" and an empty one as nothing, so "1
				// g01 12 0  1" has an empty column between two spaces.
				b.append(sep).append(c.getString(c.getColumnIndexOrThrow(col)));
				sep = " ";
			}
			b.append('|');
		}
		c.close();
		return b.toString();
	}

	/** Signs in, downloads and opens action 1 from the drawer's action list. */
	private void openAction() {
		mMain = signInWithCatalogue();
		drawer(mMain, R.id.navItemActions);
		row(mMain.getWindow().getDecorView(), "name", "Чай в подарок");
	}

	/** On the action's goods tab, opens the goods card of goodsId and, given a count, puts it in the bag. */
	private void card(String goodsId, int... keys) {
		row(page(ActionGoodsListFragment.class), "goods_id", goodsId);
		if (keys.length > 0) {
			View card = page(GoodsDescriptionFragment.class);
			// Clearing first makes the keys the whole count: button_one then button_two gives 12.
			tap(card, R.id.button_number_clear);
			tap(card, keys);
			tap(card, R.id.button_in_good_description);
		}
	}

	/** Closes the action and opens the bag of the (only) order from the drawer's order list. */
	private View bag() {
		tap(page(ActionDescriptionFragment.class), R.id.buttonDocumentClose);
		drawer(mMain, R.id.navItemDocs);
		// Order _id 1 is the only order these tests create.
		row(mMain.getWindow().getDecorView(), "_id", "1");
		assertTrue(host.describe(), host.top() instanceof BagActivity);
		return host.top().getWindow().getDecorView();
	}

	@Test
	public void actionListShowsTodaysActionsAndTheActionsThreeTabs() {
		openAction();
		ListView actions = mMain.findViewById(android.R.id.list);
		// Only one of the downloaded actions is current, so the list has a single row.
		assertEquals("the action that ended in 2020 is not listed", 1, actions.getCount());

		assertTrue(host.describe(), host.top() instanceof ActionDescriptionActivity);
		View info = page(ActionDescriptionFragment.class);
		assertEquals("Чай в подарок 2020-01-01 2099-12-31 Подарок за покупку 1000 10 Подарок из списка товаров",
				text(info, R.id.text_action_name) + " " + text(info, R.id.text_action_date_begin) + " "
				+ text(info, R.id.text_action_date_end) + " " + text(info, R.id.text_action_type) + " "
				+ text(info, R.id.text_action_sum) + " " + text(info, R.id.text_action_count) + " "
				+ text(info, R.id.text_action_same_gift));
		assertEquals(View.VISIBLE, info.findViewById(R.id.text_action_sum).getVisibility());

		String goods = host.describe();
		assertTrue(goods, goods.contains("Молоко 3,2% 1 л\n  10\n  шт\n  Кефир 2,5% 0,9 л\n  10\n  шт"));
		((ViewPager) host.top().findViewById(R.id.pager)).setCurrentItem(2);
		host.settle();
		String gifts = host.describe();
		assertTrue(gifts, gifts.contains("Чай чёрный 100 пак.\n  1\n  шт\n  Сахар 1 кг\n  2\n  шт"));

		tap(page(ActionDescriptionFragment.class), R.id.buttonDocumentClose);
		assertEquals(MainActivity.class, host.top().getClass());
	}

	@Test
	public void orderingAnActionsGoodsUsesTheOpenOrderAndAddsTheGiftByTheRule() {
		openAction();
		card("g01", R.id.button_one, R.id.button_two);
		assertEquals("a new open order of the store", "0 north o1 pt1|", table(Order.CONTENT_URI, "status,provider,outlet_id,price_type_id"));
		// 12 milk reach the count of 10, so 12/10 rounded down gives 1 tea. The tea row, g06,
		// comes first by _id and has no gift_rowid. The milk row has an empty action_id and
		// gift_rowid 1.
		assertEquals("12 milk give one tea (the first gift), and the milk line points to it",
				"1 g06 1 1 1 null|1 g01 12 0  1|",
				table(OrderGoods.CONTENT_URI, "order_rowid,goods_id,count,gift_flag,action_id,gift_rowid"));

		// Keying 5 replaces the line's count of 12 rather than adding to it.
		card("g01", R.id.button_five);
		assertEquals("one order only", 1, mMain.getContentResolver().query(Order.CONTENT_URI, null, null, null, null).getCount());
		assertEquals("5 milk (449.50) meet neither the count nor the sum: the gift goes",
				"g01 5 0|", table(OrderGoods.CONTENT_URI, "goods_id,count,gift_flag"));

		card("g02", R.id.button_two, R.id.button_three);
		// 23/10 rounded down is 2; the 28 counting the milk also gives 2, so this check does not
		// tell the two apart.
		assertEquals("23 kefir give two", "g01 5 0|g06 2 1|g02 23 0|", table(OrderGoods.CONTENT_URI, "goods_id,count,gift_flag"));
	}

	@Test
	public void actionGiftLineShowsCountsSwapsTheGiftAndIsLockedOnceSent() {
		openAction();
		card("g01", R.id.button_one, R.id.button_two);
		row(bag(), "goods_id", "g06");
		assertTrue(host.describe(), host.top() instanceof GiftDescriptionActivity);
		View gift = page(GiftDescriptionFragment.class);
		// Action count times gift count equals the total: 1 x 1 = 1.
		assertEquals("Чай в подарок: 1 x 1 = 1 шт", text(gift, R.id.text_action_name) + ": " + text(gift, R.id.gift_action_count)
				+ " x " + text(gift, R.id.gift_gift_count) + " = " + text(gift, R.id.gift_total_count) + " " + text(gift, R.id.gift_scale1));

		((Spinner) gift.findViewById(R.id.spinnerGift)).setSelection(1);
		tap(gift, R.id.buttonGiftEdit);
		assertEquals("Сахар 1 кг 2", text(gift, R.id.text_gift_name) + " " + text(gift, R.id.gift_total_count));
		tap(gift, R.id.buttonGiftOk);
		assertEquals(BagActivity.class, host.top().getClass());
		// Sugar shows first by _id, so it replaced the tea line on the same row.
		assertEquals("g09 2 шт 1|g01 12 шт 0|", table(OrderGoods.CONTENT_URI, "goods_id,count,scale_name,gift_flag"));

		EcommApplication.getInstance().sendOrder("1");
		host.settle();
		// Once sent, the status is 1, and the gift screen then hides its OK and Cancel buttons.
		assertEquals("1", table(Order.CONTENT_URI, "status").replace("|", ""));
		row(host.top().getWindow().getDecorView(), "goods_id", "g09");
		gift = page(GiftDescriptionFragment.class);
		assertEquals(View.GONE, gift.findViewById(R.id.buttonGiftOk).getVisibility());
		assertEquals(View.GONE, gift.findViewById(R.id.buttonGiftCancel).getVisibility());
	}

	@Test
	public void freeGiftIsAddedUpdatedCheckedAndDeleted() {
		openAction();
		card("g01", R.id.button_one, R.id.button_two);
		// With no keys the card only taps the row. With the free-gift setting on, that opens the
		// hand-picked gift page for milk.
		card("g01");
		assertTrue("settings turned the gift tab on", EcommApplication.mFreeActionFlag);
		View free = page(GiftFreeDescriptionFragment.class);
		assertEquals("Молоко 3,2% 1 л 1", text(free, R.id.text_gift_name) + " " + text(free, R.id.text_good_count));
		tap(free, R.id.buttonGiftOk);
		assertEquals(host.top().getString(R.string.gift_added), ShadowToast.getTextOfLatestToast());
		tap(free, R.id.button_three);
		((Spinner) free.findViewById(R.id.spinnerScales)).setSelection(1);
		host.settle();
		tap(free, R.id.buttonGiftOk);
		assertEquals(host.top().getString(R.string.gift_updated), ShadowToast.getTextOfLatestToast());
		// An empty count is rejected with error_format and changes no row.
		tap(free, R.id.button_number_clear, R.id.buttonGiftOk);
		assertEquals(host.top().getString(R.string.error_format), ShadowToast.getTextOfLatestToast());
		// The second comma is ignored, leaving "1.".
		tap(free, R.id.button_one, R.id.button_comma, R.id.button_comma);
		assertEquals("one separator", "1.", text(free, R.id.text_good_count));
		// The free milk gift is a separate g01 row with gift_flag 1 and no action_id, in the pack
		// scale chosen above.
		assertEquals("g06 1 шт 1 1|g01 12 шт 0 |g01 3 упак 1 |",
				table(OrderGoods.CONTENT_URI, "goods_id,count,scale_name,gift_flag,action_id"));
		host.top().onBackPressed();
		host.settle();
		card("g02");
		tap(page(GiftFreeDescriptionFragment.class), R.id.buttonGiftOk);
		host.top().onBackPressed();
		host.settle();

		View bag = bag();
		// There are two g01 rows; gift_flag 1 picks the free gift.
		row(bag, "goods_id", "g01", "gift_flag", "1");
		free = page(GiftFreeDescriptionFragment.class);
		Cursor scale = (Cursor) ((Spinner) free.findViewById(R.id.spinnerScales)).getSelectedItem();
		assertEquals("3 упак", text(free, R.id.text_good_count) + " " + scale.getString(scale.getColumnIndex("name")));
		tap(free, R.id.buttonGiftCancel);
		assertEquals(BagActivity.class, host.top().getClass());
		// Cancel deleted the free milk gift; the free kefir gift and the tea line remain.
		assertEquals("g06 1|g01 0|g02 1|", table(OrderGoods.CONTENT_URI, "goods_id,gift_flag"));

		row(bag, "goods_id", "g06");
		View gift = page(GiftDescriptionFragment.class);
		((CheckBox) gift.findViewById(R.id.checkBoxDelAllGift)).setChecked(true);
		tap(gift, R.id.buttonGiftCancel);
		assertEquals("every gift line goes, the milk stays", "g01 0|", table(OrderGoods.CONTENT_URI, "goods_id,gift_flag"));
	}
}
