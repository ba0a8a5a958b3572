/*
 * Describes the discount_percent table for a content provider: column names, a projection, a
 * content URI and MIME types, with getQualifiedColumns prefixing each column via addPrefix.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class DiscountPercent extends CommonData {
	
	public static String TABLE_NAME = "discount_percent";
	
	public static final String ID = "id";
	public static final String PERCENT = "percent";
	public static final String DISCOUNT_ID = "discount_id";
	
	/**
	 * DISCOUNT_ID sits before PERCENT here although declared after it, so PERCENT is at index 3.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, ID, DISCOUNT_ID,
			PERCENT };	
	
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
