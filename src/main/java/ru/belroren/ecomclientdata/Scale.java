/*
 * Names the scale table's fourteen columns, its content URI and MIME types, and produces
 * scale-qualified column names so that matching names from another table in a query do not clash.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class Scale extends CommonData {
	public static String	TABLE_NAME	= "scale";
	/**
	 * A column named id, kept apart from BaseColumns._ID and from scale_id; all three are in the
	 * projection.
	 */
	public final static String	ID	= "id";
	public final static String	SCALE_ID	= "scale_id";
	public final static String	NAME	= "name";
	public final static String	DESCRIPTION	= "description";
	public final static String	GOODS_ID	= "goods_id";
	public final static String	MULTIPLIER	= "multiplier";
	public final static String	PRIMARY_FLAG	= "primary_flag";
	public final static String	X	= "x";
	public final static String	Y	= "y";
	public final static String	Z	= "z";
	public final static String	VOLUME	= "volume";
	public final static String	WEIGHT	= "weight";
	public final static String	BARCODE	= "barcode";

	/**
	 * Declaration order and projection order agree, so barcode is last, at index 13, in both
	 * TABLE_COLUMNS and getQualifiedColumns.
	 */
	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID,
			ID,
			SCALE_ID,
			NAME,
			DESCRIPTION,
			GOODS_ID,
			MULTIPLIER,
			PRIMARY_FLAG,
			X,
			Y,
			Z,
			VOLUME,
			WEIGHT,
			BARCODE
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * The result length equals TABLE_COLUMNS.length, 14, and each entry is the column name with
	 * scale. in front.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}

}
