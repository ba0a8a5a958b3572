/*
 * Describes the goods_property_template table for a content provider: column names, a projection,
 * a content URI and MIME types. getQualifiedColumns prefixes every TABLE_COLUMNS entry through
 * addPrefix, giving goods_property_template.name and the like.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class GoodsPropertyTemplate extends CommonData {
	
	public static String TABLE_NAME = "goods_property_template";
	
	public static final String ID = "id";
	public static final String PROPERTY_TEMPLATE_ID = "property_template_id";
	public static final String PROPERTY_TYPE = "property_type";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	/**
	 * Constant and column share the spelling lenght, so SQL written by hand must use that exact
	 * text.
	 */
	public static final String LENGHT = "lenght";
	public static final String HIDDEN = "hidden";
	public static final String ACCURACY = "accuracy";
	
	/**
	 * Nine entries in declaration order, from _ID at index 0 to ACCURACY at index 8.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, ID, PROPERTY_TEMPLATE_ID,
		PROPERTY_TYPE, NAME, DESCRIPTION, LENGHT, HIDDEN, ACCURACY		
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
