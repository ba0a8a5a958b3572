/*
 * Describes the goods_image table for a content provider: column names, a projection, a content
 * URI and MIME types, with getQualifiedColumns prefixing each column via addPrefix.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class GoodsImage extends CommonData {
	
	public static String TABLE_NAME = "goods_image";
	
	public static final String GOODS_ID = "goods_id";
	public static final String SIZE = "size";
	public static final String LINK = "link";

	/**
	 * Four entries and no separate id column, so _ID is the only row identifier listed.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, GOODS_ID, SIZE, LINK};	
	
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
