/*
 * Names the report_image table's five columns, its content URI and MIME types, and qualifies
 * columns with the table name.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class ReportImage extends CommonData {
	public static String	TABLE_NAME	= "report_image";
	public final static String	REPORT_ROWID	= "report_rowid";
	public final static String	LINK	= "link";
	public final static String	UPLOAD	= "upload";
	public static final String	COMMENT	= "comment";
	
	/**
	 * COMMENT precedes UPLOAD in the projection even though UPLOAD is declared first; positional
	 * reads must follow this order.
	 */
	public final static String[] TABLE_COLUMNS = {
		BaseColumns._ID,
		REPORT_ROWID,
		LINK,
		COMMENT,
		UPLOAD
	};


	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * Returns report_image._id, report_image.report_rowid, report_image.link, report_image.comment
	 * and report_image.upload in that order.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}

}
