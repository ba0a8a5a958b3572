/*
 * Names the property_template table's eleven columns for content-provider queries and derives
 * table-qualified copies of them through addPrefix and getQualifiedColumns.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class PropertyTemplate extends CommonData {
	public static String	TABLE_NAME	= "property_template";
	/**
	 * A separate column named id, distinct from BaseColumns._ID (_id); both appear in the
	 * projection.
	 */
	public final static String	ID	= "id";
	public final static String	PROPERTY_TEMPLATE_ID	= "property_template_id";
	public final static String	DOCUMENT_TYPE	= "document_type";
	public final static String	PROPERTY_TYPE	= "property_type";
	public final static String	NAME	= "name";
	public final static String	DESCRIPTION	= "description";
	public final static String	NECESSARY_FLAG	= "necessary_flag";
	public final static String	LENGHT	= "lenght";
	public final static String	HIDDEN	= "hidden";
	public final static String	ACCURACY	= "accuracy";

	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID, ID,
			PROPERTY_TEMPLATE_ID,
			DOCUMENT_TYPE,
			PROPERTY_TYPE,
			NAME, DESCRIPTION,
			NECESSARY_FLAG,
			LENGHT, HIDDEN, ACCURACY
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * Builds a fresh array on each call, index for index with TABLE_COLUMNS, so callers may alter
	 * it freely; for example the first two entries are property_template._id and
	 * property_template.id.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}
	
}
