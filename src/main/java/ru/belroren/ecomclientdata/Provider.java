/*
 * Names the provider table's ten columns, the content URI that reaches it and its MIME types, and
 * offers table-qualified column names.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class Provider extends CommonData {
	public static String	TABLE_NAME	= "provider";
	public final static String	NAME	= "name";
	public final static String	DESCRIPTION	= "description";
	public final static String	PHONE	= "phone";
	public final static String	PHONE_STR	= "phone_str";
	public final static String	ORDER_LIMIT	= "order_limit";
	public final static String	IMAGE	= "image";
	public final static String	ADDRESS	= "address";
	public final static String	LOGIN	= "login";
	public final static String	PASSWORD	= "password";
	/**
	 * Only BaseColumns._ID acts as a row key here; there is no separate id column.
	 */
	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID,
			NAME,
			DESCRIPTION,
			PHONE,
			PHONE_STR,
			ORDER_LIMIT,
			IMAGE,
			ADDRESS,
			LOGIN,
			PASSWORD
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	/**
	 * Android convention: the item type marks a single-row result and CONTENT_TYPE below marks a
	 * set of rows.
	 */
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * Sized from TABLE_COLUMNS, so adding a column to that array is all it takes for the qualified
	 * list to include it.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}

}
