/*
 * Describes the action table for a content provider: column name constants, a projection array, a
 * content URI and MIME types. getQualifiedColumns runs each TABLE_COLUMNS entry through addPrefix
 * to give table-qualified names, which tell apart columns such as id or name that other tables
 * here also declare.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Action extends CommonData {
	
	/**
	 * Not final, so addPrefix reads the current value on every call, while CONTENT_URI and both
	 * MIME strings capture it once when the class initializes.
	 */
	public static String TABLE_NAME = "action";
	
	public static final String ID = "id";
	public static final String ACTION_ID = "action_id";
	public static final String DESCRIPTION = "description";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String CREATE_TIME = "create_time";	
	public static final String CREATOR_STAFF_ID = "creator_staff_id";
	public static final String BEGIN_TIME = "begin_time";
	public static final String END_TIME = "end_time";
	public static final String SUM = "sum";
	public static final String COUNT = "count";
	public static final String SAME_GIFT_FLAG = "same_gift_flag";
	
	public static final String[] TABLE_COLUMNS = { _ID, ID, ACTION_ID, DESCRIPTION, TYPE, 
		NAME, CREATE_TIME, CREATOR_STAFF_ID, BEGIN_TIME, END_TIME, SUM, COUNT, SAME_GIFT_FLAG };	
	
	public static String addPrefix(String column){
		StringBuilder b = new StringBuilder();
		return b.append(TABLE_NAME).append(".").append(column).toString() ;
	}
	
	public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME ;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	/**
	 * Builds a new array of the same length on each call; for this table it yields 13 names,
	 * starting action._id then action.id.
	 */
	public static String[] getQualifiedColumns(){
		String[] res = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			res[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return res;		
	}
}
