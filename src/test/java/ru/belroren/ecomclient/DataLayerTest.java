/*
 * Tests the content provider directly through the application's ContentResolver under Robolectric.
 * Before each test, seed inserts a small catalogue: a subgroup and three goods in group grp, one
 * scale, prices of two price types, rests in two storages, and a single named storage. The tests
 * query it with DbProvider's joined projections and the same kinds of selections and sorts the
 * screens use. read flattens a cursor to text so that a whole result compares in one assertion,
 * and download feeds SAXXMLParser a response held in memory.
 */
package ru.belroren.ecomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.belroren.ecomclientdata.*;

/** The provider's schema, downloads, joins and defaults, queried the way the screens query them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private ContentResolver cr;

	/**
	 * Arguments alternate key and value, all stored as strings; an odd count runs past the array's
	 * end. Returns the URI of the inserted row.
	 */
	private Uri put(Uri uri, String... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			v.put(kv[i], kv[i + 1]);
		return cr.insert(uri, v);
	}

	/** Rows joined by "|", the given columns of a row by ","; every cursor must carry _id. */
	private String read(Uri uri, String[] projection, String selection, String[] args, String sort, String... columns) {
		Cursor c = cr.query(uri, projection, selection, args, sort);
		assertTrue(c.getColumnIndex("_id") >= 0);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			b.append(b.length() > 0 ? "|" : "");
			for (int i = 0; i < columns.length; i++)
				b.append(i > 0 ? "," : "").append(c.getString(c.getColumnIndexOrThrow(columns[i])));
		}
		c.close();
		return b.toString();
	}

	/**
	 * The XML is encoded as UTF-8 for the parser; the result tells whether the download into the
	 * table succeeded.
	 */
	private boolean download(String table, String xml) {
		return SAXXMLParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				RuntimeEnvironment.getApplication(), table);
	}

	/**
	 * Alpha has 2 and 3.5 in two storages, Beta 7 and Vega 0; only s1 has a storage row, and only
	 * Alpha has a pt2 price.
	 */
	@Before
	public void seed() {
		cr = RuntimeEnvironment.getApplication().getContentResolver();
		put(Goods.CONTENT_URI, "goods_id", "sub", "parent_id", "grp", "group_flg", "1", "name", "Подгруппа");
		put(Goods.CONTENT_URI, "goods_id", "a", "parent_id", "grp", "group_flg", "0", "name", "Альфа",
				"default_scale_id", "sc", "search", "альфа чай");
		put(Goods.CONTENT_URI, "goods_id", "b", "parent_id", "grp", "group_flg", "0", "name", "Бета", "default_scale_id", "sc");
		put(Goods.CONTENT_URI, "goods_id", "c", "parent_id", "grp", "group_flg", "0", "name", "Вега", "default_scale_id", "sc");
		put(Scale.CONTENT_URI, "scale_id", "sc", "name", "шт", "multiplier", "1");
		put(Price.CONTENT_URI, "goods_id", "a", "price_type_id", "pt1", "price", "150.00", "multiplier", "10");
		put(Price.CONTENT_URI, "goods_id", "a", "price_type_id", "pt2", "price", "999");
		put(Price.CONTENT_URI, "goods_id", "b", "price_type_id", "pt1", "price", "90");
		put(Price.CONTENT_URI, "goods_id", "c", "price_type_id", "pt1", "price", "20");
		put(Rest.CONTENT_URI, "goods_id", "a", "storage_id", "s1", "count", "2");
		put(Rest.CONTENT_URI, "goods_id", "a", "storage_id", "s2", "count", "3.5");
		put(Rest.CONTENT_URI, "goods_id", "b", "storage_id", "s1", "count", "7");
		put(Rest.CONTENT_URI, "goods_id", "c", "storage_id", "s1", "count", "0");
		put(Storage.CONTENT_URI, "storage_id", "s1", "name", "Основной");
	}

	@Test
	public void downloadedXmlReplacesTheTableAndCountsRealInserts() {
		assertTrue(download("goods", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>"
				+ "<list><id>1</id><goods_id>g1</goods_id><name>Чай</name><image_link/></list>"
				+ "<list><id>2</id><goods_id>g2</goods_id><name>Кофе</name></list></response>"));
		// Both list elements are inserted. An empty element and an absent tag both read back as
		// "", which shows that these columns default to the empty string.
		assertEquals(2, SAXXMLParser.insertedCount);
		assertEquals("Чай,,|Кофе,,", read(Goods.CONTENT_URI, null, null, null, "_id", "name", "image_link", "inbag_count"));
		// a tag that is no local column: the row is not inserted, so the download does not count as done
		assertFalse(download("goods", "<response><list><goods_id>g3</goods_id><unknown>x</unknown></list></response>"));
	}

	@Test
	public void goodsListFiltersAndSortsOverTheJoin() {
		String[] p = DbProvider.createdGoodsScalePriceRestProjection();
		// Groups always pass; goods need a rest that is neither 0 nor "", so Vega with 0 drops
		// out.
		String inStock = "(goods.group_flg= '1' OR (goods.group_flg= '0' AND rest<>0 AND rest<>''))";
		// The subgroup has no price or scale row yet passes through group_flg=1. Groups sort
		// first, then rest descending: Beta 7 before Alpha 5.5.
		assertEquals("Подгруппа,null,null|Бета,90,шт|Альфа,150.00,шт",
				read(Goods.CONTENT_URI, p, "goods.parent_id=? AND (price_type_id=? OR group_flg=1) AND " + inStock,
						new String[] { "grp", "pt1" }, "goods.group_flg desc,rest desc", "name", "price__price", "scale__name"));
		// Rest is summed over storages: 2 + 3.5 = 5.5.
		assertEquals("5.5", read(Goods.CONTENT_URI, p, "goods.goods_id=? AND price_type_id=?", new String[] { "a", "pt1" },
				null, "rest"));
		// The cast sorts prices as numbers, 150 > 90 > 20; compared as text, "90" > "20" >
		// "150.00" would give Бета, Вега, Альфа instead.
		assertEquals("Альфа|Бета|Вега", read(Goods.CONTENT_URI, p, "price_type_id=? AND group_flg=0",
				new String[] { "pt1" }, "goods.group_flg desc,CAST(price AS REAL) desc", "name"));
		assertEquals("Альфа", read(Goods.CONTENT_URI, p, "(price_type_id=? OR group_flg=1) and goods.search LIKE ?",
				new String[] { "pt1", "%альфа%" }, "goods.group_flg desc,goods.name desc", "name"));
		// The pt2 price has no multiplier, so it reads null, while the scale's multiplier is 1 and
		// both inbag columns are "".
		assertEquals("999,null,1,,", read(Goods.CONTENT_URI, p, "goods.goods_id=? AND price_type_id=?",
				new String[] { "a", "pt2" }, null, "price__price", "price__multiplier", "scale__multiplier",
				"inbag_count", "inbag_scale_id"));
		// s2 has no storage row, so its rest joins with a null storage name instead of being
		// dropped.
		assertEquals("2,Основной|3.5,null", read(Rest.CONTENT_URI, DbProvider.createdRestStorageProjection(),
				"rest.goods_id=?", new String[] { "a" }, "rest._id", "count", "storage__name"));
	}

	@Test
	public void actionGiftOutletPropertyAndContractJoins() {
		// Dates are compared as ISO text, so 2024-05-01 falls between the begin and end dates.
		put(Action.CONTENT_URI, "id", "act1", "name", "Акция", "type", "1", "count", "5",
				"begin_time", "2020-01-01", "end_time", "2999-12-31", "create_time", "2020-01-01");
		put(ActionGoods.CONTENT_URI, "goods_id", "a", "count", "10", "scale_id", "sc", "action_id", "act1");
		put(Gift.CONTENT_URI, "goods_id", "b", "count", "1", "scale_id", "sc", "action_id", "act1");
		assertEquals("act1,10,Альфа,шт,1,1,5", read(ActionGoods.CONTENT_URI,
				DbProvider.createdActionGoodsActionScaleProjection(),
				"action_goods.goods_id=? AND action__begin_time<=? AND action__end_time>=?",
				new String[] { "a", "2024-05-01", "2024-05-01" }, "action__create_time DESC",
				"action_id", "count", "goods__name", "scale__name", "scale__multiplier", "action__type", "action__count"));
		assertEquals("b,Бета,1,шт,1", read(Gift.CONTENT_URI, DbProvider.createdGiftGoodsScaleProjection(),
				"gift.action_id=?", new String[] { "act1" }, null, "goods_id", "goods__name", "count", "scale__name",
				"scale__multiplier"));

		put(Outlet.CONTENT_URI, "outlet_id", "o1", "customer_id", "c1", "name", "Точка", "group_flag", "0", "order_limit", "1000");
		put(Customer.CONTENT_URI, "customer_id", "c1", "name", "Клиент", "group_flag", "0");
		String[] op = DbProvider.createdOutletCustomersProjection();
		assertEquals("Точка,o1", read(Outlet.CONTENT_URI, op, "outlet.group_flag=0", null, "outlet.name", "name", "outlet_id"));
		assertEquals("1000", read(Outlet.CONTENT_URI, op, "outlet.outlet_id=?", new String[] { "o1" }, null, "order_limit"));

		put(GoodsProperty.CONTENT_URI, "goods_id", "a", "property_template_id", "t1", "value", "1");
		put(GoodsPropertyTemplate.CONTENT_URI, "property_template_id", "t1", "name", "Top50");
		String top = "goods_id=? AND goods_property_template.name=? AND value=?";
		assertEquals("1", read(GoodsProperty.CONTENT_URI, DbProvider.createdGoodsPropertyTemplateProjection(), top,
				new String[] { "a", "Top50", "1" }, null, "value"));
		// Beta has no property row, so the same selection returns nothing.
		assertEquals("", read(GoodsProperty.CONTENT_URI, DbProvider.createdGoodsPropertyTemplateProjection(), top,
				new String[] { "b", "Top50", "1" }, null, "value"));

		put(Contract.CONTENT_URI, "contract_id", "k1", "customer_id", "c1", "organization_id", "org1",
				"price_type_id", "pt1", "name", "Договор");
		put(Organization.CONTENT_URI, "organization_id", "org1", "name", "ООО Север");
		// Builds one projection of 12 columns: the first 8 qualified Contract columns and the
		// first 4 qualified Organization columns, so the organization's name comes back as
		// organization__name.
		String[] cp = new String[12];
		System.arraycopy(Contract.getQualifiedColumns(), 0, cp, 0, 8);
		System.arraycopy(Organization.getQualifiedColumns(), 0, cp, 8, 4);
		assertEquals("Договор,ООО Север,k1,pt1", read(Contract.CONTENT_URI, cp,
				"contract.customer_id=? AND contract.contract_id=?", new String[] { "c1", "k1" }, "_id",
				"name", "organization__name", "contract_id", "price_type_id"));
	}

	@Test
	public void insertReturnsItsRowAndDefaultsHoldWhatCallersMatch() {
		// The returned URI is CONTENT_URI followed by the new row id. The row is found with status
		// 0, which the insert did not give, so status defaults to 0.
		Uri order = put(Order.CONTENT_URI, "name", "Заказ", "provider", "north");
		String id = order.getPathSegments().get(1);
		assertEquals(Order.CONTENT_URI + "/" + id, order.toString());
		assertEquals(id, read(Order.CONTENT_URI, new String[] { "*" }, "status=? AND provider=?",
				new String[] { "0", "north" }, "_id desc", "_id"));

		put(OrderGoods.CONTENT_URI, "goods_id", "a", "order_rowid", id);
		Uri gift = put(OrderGoods.CONTENT_URI, "goods_id", "a", "order_rowid", id, "gift_flag", "1");
		String[] og = DbProvider.createdOrderGoodsProjection();
		// Without gift_flag a line gets 0, and action_id defaults to "", which the gift query
		// below matches with action_id =''.
		assertEquals("0,", read(OrderGoods.CONTENT_URI, og, "goods_id=? AND order_rowid=? AND gift_flag=0",
				new String[] { "a", id }, null, "gift_flag", "action_id"));
		assertEquals(gift.getPathSegments().get(1), read(OrderGoods.CONTENT_URI, og,
				"order_rowid=? AND goods_id=? AND gift_flag=1 AND action_id =''", new String[] { id, "a" }, null, "_id"));
		// HistoryTask purges lines older than a time in ms
		assertEquals(0, cr.delete(OrderGoods.CONTENT_URI, "datetime<?", new String[] { "1000000000000" }));
		// Each line is stamped with the time of insertion in ms, so neither line is older than a
		// fixed early time, and both are older than now plus a minute.
		assertEquals(2, cr.delete(OrderGoods.CONTENT_URI, "datetime<?",
				new String[] { String.valueOf(System.currentTimeMillis() + 60000) }));

		put(Route.CONTENT_URI, "route_id", "r1", "date", "2024-05-01", "updated_time", "1");
		// The route is deleted by a selection that needs status 0, which it was not given.
		assertEquals(1, cr.delete(Route.CONTENT_URI, "date=? AND updated_time<>? AND status=0", new String[] { "2024-05-01", "2" }));
		put(Answer.CONTENT_URI, "answer", "x");
		put(ReportImage.CONTENT_URI, "link", "x");
		put(Outlet.CONTENT_URI, "outlet_id", "o2");
		put(Scale.CONTENT_URI, "goods_id", "z");
		// The defaults that callers match on: upload 0, order_limit "", scale_id "" and
		// primary_flag 0.
		assertEquals("0", read(Answer.CONTENT_URI, null, null, null, null, "upload"));
		assertEquals("0", read(ReportImage.CONTENT_URI, null, null, null, null, "upload"));
		assertEquals("", read(Outlet.CONTENT_URI, null, null, null, null, "order_limit"));
		assertEquals(",0", read(Scale.CONTENT_URI, null, "goods_id='z'", null, null, "scale_id", "primary_flag"));
		// UpdateTable and Provider hold rows without any insert in this test: the outlet entry and
		// two provider logins.
		assertEquals("Торговые точки,0", read(UpdateTable.CONTENT_URI, new String[] { "*" }, "name=?",
				new String[] { "outlet" }, null, "description", "updated_time"));
		assertEquals("north,north123|south,south123", read(Provider.CONTENT_URI, null, null, null, "_id", "login", "password"));

		// A joined goods query watches Goods.CONTENT_URI, and a goods insert notifies that same
		// URI, so open lists reload.
		Cursor c = cr.query(Goods.CONTENT_URI, DbProvider.createdGoodsScalePriceRestProjection(), null, null, null);
		assertEquals(Goods.CONTENT_URI, c.getNotificationUri());
		c.close();
		put(Goods.CONTENT_URI, "goods_id", "d");
		assertEquals(Goods.CONTENT_URI, shadowOf(cr).getNotifiedUris().get(shadowOf(cr).getNotifiedUris().size() - 1).uri);
	}

	@Test
	public void moneyTextHasTwoDecimalsAndADotInAnyLocale() {
		// Under ru_RU the default decimal separator is a comma; the amount text must still use a
		// dot and two decimals. The saved locale is restored in finally so later tests keep it.
		Locale saved = Locale.getDefault();
		Locale.setDefault(new Locale("ru", "RU"));
		try {
			assertEquals("1234567.50", Money.locale(1234567.5).getAmountStr());
			assertEquals("35.00", Money.locale(10).multiply(3.5).getAmountStr());
			// 0.1 + 0.2 prints as 0.30 even though the double sum is 0.30000000000000004.
			assertEquals("0.30", Money.locale(0.1).add(Money.locale(0.2)).getAmountStr());
			assertEquals(15.0, Money.locale(150.0 / 10).getAmount(), 0);
		} finally {
			Locale.setDefault(saved);
		}
	}
}
