/*
 * Defines the inventory_goods table's line-level columns: goods, price, count, sum, scale,
 * multiplier and time. The table is linked through a column named inventory_rowid. TABLE_COLUMNS
 * and getQualifiedColumns supply plain and "inventory_goods."-prefixed projections.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class InventoryGoods extends CommonData {

	public static String TABLE_NAME = "inventory_goods";
	
	public static final String INVENTORY_ROWID = "inventory_rowid";
	public static final String GOODS_ID = "goods_id";
	public static final String GOODS_NAME = "goods_name";
	public static final String PRICE = "price";
	public static final String COUNT = "count";
	public static final String SUM = "sum";
	public static final String SCALE_ID = "scale_id";
	public static final String SCALE_NAME = "scale_name";
	public static final String MULTIPLIER = "multiplier";
	public static final String DATETIME = "datetime";

	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	/**
	 * Holds eleven entries. Names such as sum, datetime and goods_id also occur in other tables
	 * defined alongside this one, so any join needs the qualified forms to keep them apart.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID, INVENTORY_ROWID, GOODS_ID, GOODS_NAME, PRICE, COUNT, SUM, SCALE_ID, SCALE_NAME, MULTIPLIER, DATETIME};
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
