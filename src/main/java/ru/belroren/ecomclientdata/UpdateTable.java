/*
 * Defines the update_table schema for a content provider (column names, content URI, MIME types)
 * and helpers that build table-qualified column names.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class UpdateTable extends CommonData {
	public static String TABLE_NAME = "update_table";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String UPDATED_TIME = "updated_time";

	public static final String[] TABLE_COLUMNS = { _ID, NAME, DESCRIPTION, UPDATED_TIME };

	/**
	 * Built once at class load from TABLE_NAME, so reassigning TABLE_NAME later changes addPrefix
	 * output but not these values.
	 */
	public static Uri CONTENT_URI = Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String field) {
		return TABLE_NAME + "." + field;
	}

	/**
	 * Returns a new array in TABLE_COLUMNS order, e.g. NAME becomes "update_table.name".
	 */
	public static String[] getQualifiedColumns() {
		String[] result = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			result[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return result;
	}
}
