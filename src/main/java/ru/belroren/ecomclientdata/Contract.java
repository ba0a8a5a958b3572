/*
 * Describes the contract table for a content provider: column names, a projection, a content URI
 * and MIME types. addPrefix qualifies one column with the table name, and getQualifiedColumns
 * applies it to every TABLE_COLUMNS entry.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Contract extends CommonData {
	
	public static String TABLE_NAME = "contract";
	
	public static final String ID = "id";
	public static final String CONTRACT_ID = "contract_id";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String ORGANIZATION_ID = "organization_id";
	public static final String PRICE_TYPE_ID = "price_type_id";
	public static final String NAME = "name";
	/**
	 * Constant name and value differ: the column is default_staff_id, so addPrefix(STAFF_ID) gives
	 * contract.default_staff_id.
	 */
	public static final String STAFF_ID = "default_staff_id";
	
	public static final String[] TABLE_COLUMNS = { _ID, ID, CONTRACT_ID, CUSTOMER_ID, ORGANIZATION_ID, 
		PRICE_TYPE_ID, NAME, STAFF_ID };	
	
	public static String addPrefix(String column){
		StringBuilder b = new StringBuilder();
		return b.append(TABLE_NAME).append(".").append(column).toString() ;
	}
	
	public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME ;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	/**
	 * Returns eight names in TABLE_COLUMNS order; the last, index 7, is contract.default_staff_id.
	 */
	public static String[] getQualifiedColumns(){
		String[] res = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			res[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return res;		
	}
}
