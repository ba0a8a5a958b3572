/*
 * Names the return_goods table's eleven columns, its content URI and MIME types, and produces
 * table-qualified column names for queries.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class ReturnGoods extends CommonData {
	public static String	TABLE_NAME	= "return_goods";
	/**
	 * The column text is inventory_rowid, so SQL written by hand must use that string.
	 */
	public final static String	RETURN_ROWID	= "inventory_rowid";
	public final static String	GOODS_ID	= "goods_id";
	public static final String	GOODS_NAME	= "goods_name";
	public static final String	PRICE	= "price";
	public final static String	SCALE_ID	= "scale_id";
	public final static String	SCALE_NAME	= "scale_name";
	public final static String	COUNT	= "count";
	public final static String	SUM	= "sum";
	public final static String	DATETIME	= "datetime";
	public final static String	MULTIPLIER	= "multiplier";

	/**
	 * Projection order differs from declaration order: COUNT and SUM follow PRICE, then SCALE_ID,
	 * SCALE_NAME and MULTIPLIER, with DATETIME last at index 10.
	 */
	public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID,
			RETURN_ROWID,
			GOODS_ID,
			GOODS_NAME,
			PRICE,
			COUNT,
			SUM,
			SCALE_ID,
			SCALE_NAME,
			MULTIPLIER,
			DATETIME
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * For example, index 1 becomes return_goods.inventory_rowid, since addPrefix only prepends the
	 * table name and a dot.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}

	
}
