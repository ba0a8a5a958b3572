/*
 * Describes the barcode table for a content provider: column names, a projection, a content URI
 * and MIME types, with getQualifiedColumns prefixing each column via addPrefix.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Barcode extends CommonData {
	
	public static String TABLE_NAME = "barcode";
	
	public static final String ID = "id";
	public static final String SCALE_ID = "scale_id";
	public static final String GOODS_ID = "goods_id";
	/**
	 * Same text as TABLE_NAME, so its qualified form is barcode.barcode.
	 */
	public static final String BARCODE = "barcode";
	
	public static final String[] TABLE_COLUMNS = { _ID, ID, SCALE_ID,
			GOODS_ID, BARCODE };	
	
	public static String addPrefix(String column){
		StringBuilder b = new StringBuilder();
		return b.append(TABLE_NAME).append(".").append(column).toString() ;
	}
	
	public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME ;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	/**
	 * Returns five entries; for example, index 3 is barcode.goods_id.
	 */
	public static String[] getQualifiedColumns(){
		String[] res = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			res[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return res;		
	}
}
