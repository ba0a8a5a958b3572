/*
 * Defines the interview table's schema names for a content provider: twelve column constants with
 * the inherited _ID, the TABLE_COLUMNS projection, and URI and MIME strings derived from
 * TABLE_NAME. Callers use the bare names for single-table queries, and getQualifiedColumns output
 * where the table is joined.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Interview extends CommonData {

	public static String TABLE_NAME = "interview";
	
	public static final String INTERVIEW_ID = "interview_id";
	public static final String OUTLET_ID = "outlet_id";
	public static final String OUTLET_NAME = "outlet_name";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String NAME = "name";
	public static final String DATETIME = "datetime";
	public static final String STATUS = "status";
	/**
	 * The stored column name is spelled "sinchronized". Queries and ContentValues keys must use
	 * this constant or that exact spelling.
	 */
	public static final String SINCHRONIZED = "sinchronized";
	public static final String COMMENT = "comment";
	public static final String INTERVIEW_TEMPLATE_ID = "interview_template_id";
	public static final String INTERVIEW_TEMPLATE_NAME = "interview_template_name";
	
	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID, INTERVIEW_ID, OUTLET_ID, OUTLET_NAME, CUSTOMER_ID, NAME, DATETIME, STATUS, SINCHRONIZED, COMMENT, INTERVIEW_TEMPLATE_ID, INTERVIEW_TEMPLATE_NAME};
	public static String[] getQualifiedColumns() {
    	String[] qtc = new String[TABLE_COLUMNS.length];
    	for (int i = 0; i < TABLE_COLUMNS.length; i++) {
    		qtc[i] = addPrefix(TABLE_COLUMNS[i]);
    	}
    	return qtc;
    }
	/**
	 * This URI and both MIME strings are computed once, when the class initialises, from
	 * TABLE_NAME as it is then. Because TABLE_NAME is not final, a later assignment changes
	 * addPrefix output but not these three values.
	 */
	public static Uri CONTENT_URI = Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	
}
