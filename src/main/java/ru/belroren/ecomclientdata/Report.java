/*
 * Names the report table's ten columns, its content URI and MIME types, and maps column names to
 * report-qualified forms for queries.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class Report extends CommonData {
	public static String	TABLE_NAME	= "report";
	public static final String	REPORT_ID	= "report_id";
	public static final String	OUTLET_ID	= "outlet_id";
	public static final String	OUTLET_NAME	= "outlet_name";
	public static final String	CUSTOMER_ID	= "customer_id";
	public static final String	NAME	= "name";
	public static final String	STATUS	= "status";
	public final static String	DATETIME	= "datetime";
	public static final String	SINCHRONIZED	= "sinchronized";
	public static final String	COMMENT	= "comment";

	/**
	 * DATETIME comes before STATUS here although the constants are declared the other way round;
	 * code reading results by position must follow this array, not the declarations.
	 */
	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID,
			REPORT_ID,
			OUTLET_ID,
			OUTLET_NAME,
			CUSTOMER_ID,
			NAME,
			DATETIME,
			STATUS,
			SINCHRONIZED,
			COMMENT
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * The loop never reorders: TABLE_COLUMNS[6] is datetime, so the result at index 6 is
	 * report.datetime.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}

}
