/*
 * Describes the answer table for a content provider: column names, a projection, a content URI and
 * MIME types. getQualifiedColumns turns each TABLE_COLUMNS entry into its addPrefix form.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Answer extends CommonData {
	
	public static String TABLE_NAME = "answer";
	
	public static final String INTERVIEW_ROWID = "interview_rowid";
	public static final String QUESTION_TEMPLATE_ID = "question_template_id";
	public static final String TYPE = "type";
	public static final String UPLOAD = "upload";
	/**
	 * Equals the table name, so addPrefix(ANSWER) gives answer.answer; the prefix is what
	 * separates it from the same column name in answer_template.
	 */
	public static final String ANSWER = "answer";
	

	public static final String[] TABLE_COLUMNS = { _ID, INTERVIEW_ROWID, QUESTION_TEMPLATE_ID, 
		TYPE, UPLOAD, ANSWER };	
	
	public static String addPrefix(String column){
		StringBuilder b = new StringBuilder();
		return b.append(TABLE_NAME).append(".").append(column).toString() ;
	}
	
	public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME ;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	/**
	 * Returns six names in TABLE_COLUMNS order, from answer._id to answer.answer.
	 */
	public static String[] getQualifiedColumns(){
		String[] res = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			res[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return res;		
	}
}
