/*
 * Defines the price_type table's id, price_type_id and name columns for a content provider, plus
 * the inherited _ID. It also holds their projection, the prefixing helpers and the URI and MIME
 * strings built from TABLE_NAME.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class PriceType extends CommonData {

	public static String TABLE_NAME = "price_type";
	
	public static final String ID = "id";
	public static final String PRICE_TYPE_ID = "price_type_id";
	public static final String NAME = "name";
	
	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	
	public static final String[] TABLE_COLUMNS = new String[]{_ID, ID, PRICE_TYPE_ID, NAME};
	
	/**
	 * Returns four names, such as "price_type.name", in TABLE_COLUMNS order.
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
