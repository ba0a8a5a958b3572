/*
 * Describes the customer table for a content provider: column names, a projection, a content URI
 * and MIME types. addPrefix joins table and column with a dot, and getQualifiedColumns maps every
 * TABLE_COLUMNS entry through it.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Customer extends CommonData {
	
	public static String TABLE_NAME = "customer";
	
	public static final String ID = "id";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String PHONE = "phone";
	public static final String BALANCE = "balance";
	public static final String BALANCE_DESC = "balance_desc";
	public static final String PARENT_ID = "parent_id";
	public static final String GROUP_FLAG = "group_flag";
	/**
	 * Constant name and value differ; the column read or written is default_staff_id, the same
	 * text Contract uses.
	 */
	public static final String STAFF_ID = "default_staff_id";
	
	/**
	 * Eleven entries whose order fixes column positions in any projection built from this array.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, ID, CUSTOMER_ID, NAME, DESCRIPTION, 
		PHONE, BALANCE, BALANCE_DESC, PARENT_ID, GROUP_FLAG, STAFF_ID};	
	
	public static String addPrefix(String column){
		StringBuilder b = new StringBuilder();
		return b.append(TABLE_NAME).append(".").append(column).toString() ;
	}
	
	public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME ;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	/**
	 * Example: the entry BALANCE_DESC at index 7 becomes customer.balance_desc.
	 */
	public static String[] getQualifiedColumns(){
		String[] res = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			res[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return res;		
	}
}
