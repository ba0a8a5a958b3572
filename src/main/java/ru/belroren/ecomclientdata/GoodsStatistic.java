/*
 * Gives the goods_statistic table's column names, projection and content URI; its columns are
 * goods_name, order_count and return_count. getQualifiedColumns passes each TABLE_COLUMNS entry
 * through addPrefix.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class GoodsStatistic extends CommonData{
	public static String TABLE_NAME = "goods_statistic";
	public static final String GOODS_NAME = "goods_name";
	public static final String ORDER_COUNT = "order_count";
	public static final String RETURN_COUNT = "return_count";
	
	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	
	public static final String[] TABLE_COLUMNS = new String[]{_ID, GOODS_NAME, ORDER_COUNT, RETURN_COUNT};
	/**
	 * Builds a new array on each call, with the same length and order as TABLE_COLUMNS. For
	 * example, ORDER_COUNT becomes "goods_statistic.order_count", which stays unambiguous when
	 * joined tables share column names.
	 */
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
