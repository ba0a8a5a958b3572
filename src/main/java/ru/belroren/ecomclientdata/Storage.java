/*
 * Column names, content URIs and MIME types of the storage table. It also has helpers that prefix
 * column names with the table name, for queries that join several tables.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Storage columns. rest.storage_id refers to STORAGE_ID; the joined name is read as "storage__name".
 */
public class Storage extends CommonData {
	/**
	 * CONTENT_URI and the types below are built from this once, when the class loads, while
	 * addPrefix reads it on every call.
	 */
	public static String	TABLE_NAME	= "storage";
	public static final String	ID	= "id";
	public static final String	STORAGE_ID	= "storage_id";
	public static final String	NAME	= "name";

	public final static String[] TABLE_COLUMNS = {
		BaseColumns._ID,
		ID,
		STORAGE_ID,
		NAME
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * Yields, in TABLE_COLUMNS order, "storage._id", "storage.id", "storage.storage_id" and
	 * "storage.name".
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}
}
