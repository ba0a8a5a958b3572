/*
 * Names the property table and its seven columns for content-provider queries, with MIME types for
 * one row and for a row set. It also prefixes each column with the table name, so a query that
 * also reads property_template, which shares property_template_id, stays unambiguous.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class Property extends CommonData {
	/**
	 * Read once while CONTENT_URI and both type strings initialize, so reassigning it later
	 * changes addPrefix results but not those three fields.
	 */
	public static String	TABLE_NAME	= "property";
	public final static String	DOCUMENT_ROWID	= "document_rowid";
	public final static String	PROPERTY_TEMPLATE_ID	= "property_template_id";
	public final static String	DOCUMENT_TYPE	= "document_type";
	public final static String	PROPERTY_TYPE	= "property_type";
	public final static String	VALUE	= "value";
	public final static String	PROPERTY_VALUE_TEMPLATE_ID	= "property_value_template_id";

	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID,
			DOCUMENT_ROWID,
			PROPERTY_TEMPLATE_ID,
			DOCUMENT_TYPE,
			PROPERTY_TYPE,
			VALUE,
			PROPERTY_VALUE_TEMPLATE_ID
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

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
