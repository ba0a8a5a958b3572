/*
 * Describes the credit table for a content provider: column names, a projection, a content URI and
 * MIME types. addPrefix qualifies one column with the table name, and getQualifiedColumns applies
 * it to all eleven TABLE_COLUMNS entries.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Credit extends CommonData {
	
	public static String TABLE_NAME = "credit";
	
	public static final String ID = "id";
	public static final String CONTRACT_ID = "contract_id";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String OUTLET_ID = "outlet_id";
	public static final String SUM = "sum";
	public static final String DESCRIPTION = "description";
	public static final String BASE_ID = "base_id";
	public static final String DATE= "date";
	public static final String DOCUMENT_TYPE = "document_type";
	public static final String DOCUMENT_ID = "document_id";
	
	/**
	 * CONTRACT_ID is declared second but listed last, at index 10 of 11, so positional reads must
	 * follow this array and not the declaration order.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, ID, CUSTOMER_ID,
			OUTLET_ID, SUM, DESCRIPTION, BASE_ID, DATE, DOCUMENT_TYPE, DOCUMENT_ID,
			CONTRACT_ID};	
	
	public static String addPrefix(String column){
		StringBuilder b = new StringBuilder();
		return b.append(TABLE_NAME).append(".").append(column).toString() ;
	}
	
	public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME ;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	/**
	 * Allocates a fresh array each call, so callers may change the result without touching
	 * TABLE_COLUMNS.
	 */
	public static String[] getQualifiedColumns(){
		String[] res = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			res[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return res;		
	}
}
