/*
 * Describes the answer_template table for a content provider: column names, a projection, a
 * content URI and MIME types, with getQualifiedColumns prefixing each column via addPrefix.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class AnswerTemplate extends CommonData {
	
	public static String TABLE_NAME = "answer_template";
	
	public static final String ID = "id";
	public static final String QUESTION_TEMPLATE_ID = "question_template_id";
	public static final String ANSWER = "answer";
	

	/**
	 * Shares the question_template_id and answer names with the answer table, so queries that use
	 * both need the prefixed form, e.g. answer_template.answer for the last entry.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, ID, QUESTION_TEMPLATE_ID, 
		ANSWER };	
	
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
