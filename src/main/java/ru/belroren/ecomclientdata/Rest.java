/*
 * Names the rest table's six columns for content-provider queries, with its URI, MIME types and
 * table-qualified column names.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class Rest extends CommonData {
	public static String	TABLE_NAME	= "rest";
	/**
	 * Stored as a column called id next to BaseColumns._ID; the two are separate entries in
	 * TABLE_COLUMNS.
	 */
	public static final String	ID	= "id";
	public static final String	STORAGE_ID	= "storage_id";
	public static final String	GOODS_ID	= "goods_id";
	public static final String	BASE_ID	= "base_id";
	public static final String	COUNT	= "count";

	public final static String[] TABLE_COLUMNS = {
		BaseColumns._ID,
		ID,
		STORAGE_ID,
		GOODS_ID,
		BASE_ID,
		COUNT
		
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * Each call allocates a new six-element array, with rest.goods_id at index 3, so callers can
	 * change it without affecting later calls.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}

	
}
