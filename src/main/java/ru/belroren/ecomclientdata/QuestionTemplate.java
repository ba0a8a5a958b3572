/*
 * Names the question_template table's ten columns for content-provider access and builds
 * table-qualified names, such as question_template.sort_order, so that column names from different
 * tables do not clash.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class QuestionTemplate extends CommonData {
	public static String	TABLE_NAME	= "question_template";
	public static final String	ID	= "id";
	public static final String	INTERVIEW_TEMPLATE_ID	= "interview_template_id";
	public static final String	TYPE = "type";
	public static final String	NAME	= "name";
	public static final String	DESCRIPTION	= "description";
	public static final String	LENGHT	= "lenght";
	public static final String	ACCURACY	= "accuracy";
	public static final String	HIDDEN	= "hidden";
	public static final String	SORT_ORDER	= "sort_order";

	/**
	 * Column order here matches declaration order, and getQualifiedColumns returns the same order,
	 * so position 9 holds the qualified sort_order.
	 */
	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID, ID, INTERVIEW_TEMPLATE_ID, TYPE,
			NAME, DESCRIPTION, LENGHT, ACCURACY, HIDDEN, SORT_ORDER
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	/**
	 * Reads TABLE_NAME on every call, so it reflects any reassignment of that non-final field,
	 * while CONTENT_URI keeps the value seen at class initialization.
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
