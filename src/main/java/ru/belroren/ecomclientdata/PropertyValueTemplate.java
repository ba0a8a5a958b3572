/*
 * Names the property_value_template table's five columns, its content URI and MIME types, and
 * qualifies column names with the table name for queries.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class PropertyValueTemplate extends CommonData {
	public static String	TABLE_NAME	= "property_value_template";
	public final static String	ID	= "id";
	public final static String	PROPERTY_VALUE_TEMPLATE_ID	= "property_value_template_id";
	public final static String	PROPERTY_TEMPLATE_ID	= "property_template_id";
	public final static String	VALUE	= "value";
	/**
	 * Projection order is _id, id, property_value_template_id, property_template_id, value;
	 * getQualifiedColumns keeps this order.
	 */
	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID, ID,
			PROPERTY_VALUE_TEMPLATE_ID,
			PROPERTY_TEMPLATE_ID, VALUE
	};
	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	/**
	 * Plain concatenation with no checks: addPrefix(VALUE) gives property_value_template.value,
	 * and a null argument yields the text null after the dot.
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
