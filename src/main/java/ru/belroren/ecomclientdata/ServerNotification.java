/*
 * Names the server_notification table's six columns, its content URI and MIME types, and qualifies
 * column names with the table name.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class ServerNotification extends CommonData {
	public static String	TABLE_NAME	= "server_notification";
	public final static String	ID	= "id";
	public final static String	MESSAGE	= "message";
	public final static String	TYPE	= "type";
	public final static String	CREATE_TIME	= "create_time";
	public final static String	MESSAGE_TIME	= "message_time";

	/**
	 * Order is _id, id, message, type, create_time, message_time, matching the declarations.
	 */
	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID,
			ID,
			MESSAGE,
			TYPE, CREATE_TIME,
			MESSAGE_TIME
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	/**
	 * Single-row MIME type, built as vnd.android.cursor.item/vnd.lama.server_notification;
	 * CONTENT_TYPE uses the dir prefix for row sets.
	 */
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * Maps index for index through addPrefix, so message_time becomes
	 * server_notification.message_time at index 5.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}

}
