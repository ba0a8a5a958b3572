/*
 * Names the route_weekly table's four columns, its content URI and MIME types, and builds
 * route_weekly-qualified column names.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class RouteWeekly extends CommonData {
	public static String	TABLE_NAME	= "route_weekly";
	public static final String	ROUTE_WEEKLY_ID	= "route_weekly_id";
	public static final String	DAY_OF_WEEK	= "day_of_week";
	public static final String	OUTLET_ID	= "outlet_id";

	/**
	 * Four entries in declaration order, which become route_weekly._id,
	 * route_weekly.route_weekly_id, route_weekly.day_of_week and route_weekly.outlet_id when
	 * qualified.
	 */
	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID,
			ROUTE_WEEKLY_ID,
			DAY_OF_WEEK,
			OUTLET_ID
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	/**
	 * Pure concatenation that accepts any text, including names not in TABLE_COLUMNS, without
	 * checking.
	 */
	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}
	
}
