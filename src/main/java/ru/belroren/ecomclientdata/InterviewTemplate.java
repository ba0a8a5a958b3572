/*
 * Defines the interview_template table's columns, projection, content URI and MIME types for
 * provider access. getQualifiedColumns prefixes each TABLE_COLUMNS entry with TABLE_NAME and a
 * dot.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class InterviewTemplate extends CommonData {

	public static String TABLE_NAME = "interview_template";
	
	public static final String ID = "id";
	public static final String CREATE_DATE_TIME = "create_date_time";
	public static final String CREATOR_STAFF_ID = "creator_staff_id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String HIDDEN = "hidden";

	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	/**
	 * Holds seven entries, the inherited _ID first.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{_ID, ID, CREATE_DATE_TIME, CREATOR_STAFF_ID, NAME, DESCRIPTION, HIDDEN};
	public static String[] getQualifiedColumns() {
    	String[] qtc = new String[TABLE_COLUMNS.length];
    	for (int i = 0; i < TABLE_COLUMNS.length; i++) {
    		qtc[i] = addPrefix(TABLE_COLUMNS[i]);
    	}
    	return qtc;
    }
	public static Uri CONTENT_URI = Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	/**
	 * Under Android's cursor MIME convention, "item" types one row and "dir" types a set of rows.
	 * Here that gives "vnd.android.cursor.dir/vnd.lama.interview_template" for a set of rows.
	 */
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;
}
