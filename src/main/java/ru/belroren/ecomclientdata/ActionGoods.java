/*
 * Describes the action_goods table for a content provider with column names, a projection, a
 * content URI and MIME types. getQualifiedColumns prefixes each TABLE_COLUMNS entry through
 * addPrefix.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class ActionGoods extends CommonData {
	
	public static String TABLE_NAME = "action_goods";
	
	public static final String ID = "id";
	public static final String ACTION_ID = "action_id";
	public static final String GOODS_ID = "goods_id";
	public static final String COUNT = "count";
	public static final String SCALE_ID = "scale_id";
	
	/**
	 * Order differs from the declarations: ACTION_ID comes last, so a projection built from this
	 * array puts it at index 5 of 6.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, ID, GOODS_ID,
			COUNT, SCALE_ID, ACTION_ID };	
	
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
