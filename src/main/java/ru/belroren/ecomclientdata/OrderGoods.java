/*
 * Defines the order_goods table's per-line columns for a content provider: pricing, count, scale,
 * discount, gift and free-price flags, an action id, a gift row link, an image link and a time.
 * The table is keyed to its parent through a column named order_rowid. TABLE_COLUMNS and
 * getQualifiedColumns supply the plain and "order_goods."-prefixed projections.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class OrderGoods extends CommonData {

	public static String TABLE_NAME = "order_goods";
	
	public static final String ORDER_ROWID = "order_rowid";
	public static final String GOODS_ID = "goods_id";
	public static final String GOODS_NAME = "goods_name";
	public static final String PRICE = "price";
	public static final String COUNT = "count";
	public static final String SUM = "sum";
	public static final String SCALE_ID = "scale_id";
	public static final String SCALE_NAME = "scale_name";
	public static final String MULTIPLIER = "multiplier";
	public static final String DISCOUNT = "discount";
	public static final String GIFT_FLAG = "gift_flag";
	public static final String FREE_PRICE_FLAG = "free_price_flag";
	public static final String ACTION_ID = "action_id";
	public static final String GIFT_ROWID = "gift_rowid";
	/**
	 * The constant is IMAGE but the column string is "image_link", so addPrefix(IMAGE) gives
	 * "order_goods.image_link". Only the string reaches SQL or cursor lookups.
	 */
	public static final String IMAGE = "image_link";
	public static final String DATETIME = "datetime";

	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	
	/**
	 * Holds seventeen entries: the inherited _ID and every constant declared above. Cursor indexes
	 * follow this order.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID, ORDER_ROWID, GOODS_ID, GOODS_NAME, PRICE, COUNT, SUM, SCALE_ID, SCALE_NAME, MULTIPLIER, 
		DISCOUNT, GIFT_FLAG, FREE_PRICE_FLAG, ACTION_ID, GIFT_ROWID, IMAGE, DATETIME};
	public static String[] getQualifiedColumns() {
    	String[] qtc = new String[TABLE_COLUMNS.length];
    	for (int i = 0; i < TABLE_COLUMNS.length; i++) {
    		qtc[i] = addPrefix(TABLE_COLUMNS[i]);
    	}
    	return qtc;
    }
	public static Uri CONTENT_URI = Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	
}
