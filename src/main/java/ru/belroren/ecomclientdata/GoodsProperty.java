/*
 * Describes the goods_property table for a content provider: column names, a projection, a content
 * URI and MIME types. getQualifiedColumns prefixes each TABLE_COLUMNS entry with the table name
 * through addPrefix.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class GoodsProperty extends CommonData {
	
	public static String TABLE_NAME = "goods_property";
	
	public static final String ID = "id";
	public static final String GOODS_ID = "goods_id";
	public static final String VALUE = "value";
	public static final String PROPERTY_VALUE_TEMPLATE_ID = "property_value_template_id";
	public static final String PROPERTY_TEMPLATE_ID = "property_template_id";
	
	/**
	 * Five entries; PROPERTY_TEMPLATE_ID comes before VALUE here, at index 2, unlike the
	 * declaration order.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, GOODS_ID, PROPERTY_TEMPLATE_ID,
			VALUE, PROPERTY_VALUE_TEMPLATE_ID		
	};	
	
	public static String addPrefix(String column){
		StringBuilder b = new StringBuilder();
		return b.append(TABLE_NAME).append(".").append(column).toString() ;
	}
	
	public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME ;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String[] getQualifiedColumns(){
		String[] res = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			res[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return res;		
	}
}
