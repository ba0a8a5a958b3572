/*
 * Names the route table's six columns, its content URI and MIME types, and prefixes columns with
 * route for queries.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class Route extends CommonData {
	public static String	TABLE_NAME	= "route";
	public static final String	ROUTE_ID	= "route_id";
	public static final String	OUTLET_ID	= "outlet_id";
	public static final String	DATE	= "date";
	public static final String	UPDATED_TIME	= "updated_time";
	public static final String	STATUS	= "status";
	/**
	 * DATE precedes OUTLET_ID here, unlike in the declarations, so date is at index 2 and
	 * outlet_id at index 3.
	 */
	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID, ROUTE_ID,
			DATE,
			OUTLET_ID,
			UPDATED_TIME,
			STATUS
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * Returns a new array on each call, with route.status at index 5, matching TABLE_COLUMNS
	 * position by position.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}

	
}
