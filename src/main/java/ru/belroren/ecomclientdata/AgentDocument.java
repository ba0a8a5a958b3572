/*
 * Describes the agent_document table for a content provider: column names, a projection, a content
 * URI and MIME types. _ID is the only id-like column it lists.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class AgentDocument extends CommonData {
	
	public static String TABLE_NAME = "agent_document";
	
	public static final String ALLOW_FLAG = "allow_flag";
	public static final String DOCUMENT_TYPE = "document_type";
	public static final String ORDER_BY = "order_by";
	public static final String NECESSARY_FLAG = "necessary_flag";

	public static final String[] TABLE_COLUMNS = { _ID, ALLOW_FLAG, DOCUMENT_TYPE, 
		ORDER_BY, NECESSARY_FLAG};	
	
	/**
	 * Joins TABLE_NAME and the column with a dot, so order_by becomes agent_document.order_by; a
	 * null column is appended as the text null, giving agent_document.null.
	 */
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
