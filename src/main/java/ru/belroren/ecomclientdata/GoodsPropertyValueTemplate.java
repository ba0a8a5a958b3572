/*
 * Defines the goods_property_value_template table for a content provider: its column-name
 * constants, a projection array of them, and a content URI and MIME types built from TABLE_NAME.
 * addPrefix and getQualifiedColumns turn those bare names into table-qualified ones, such as
 * "goods_property_value_template.value".
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class GoodsPropertyValueTemplate extends CommonData{
	public static String TABLE_NAME = "goods_property_value_template";
	public static final String PROPERTY_VALUE_TEMPLATE_ID = "property_value_template_id";
	public static final String PROPERTY_TEMPLATE_ID = "property_template_id";
	public static final String VALUE = "value";
	public static final String ID = "id";
	
	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	
	/**
	 * Holds five entries, starting with the inherited _ID. Their order sets the column order of
	 * any projection built from this array, and so the indexes of a cursor read by position.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{_ID, ID, PROPERTY_VALUE_TEMPLATE_ID, PROPERTY_TEMPLATE_ID, VALUE};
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
