/*
 * Names the return table's eighteen columns, its content URI and MIME types, and derives
 * return-qualified names such as return.sum. The first ten columns follow the report table's
 * layout, with return_id in place of report_id; the rest add organization, contract, price type,
 * order and sum fields.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class Return extends CommonData {
	/**
	 * Used both as the URI path segment and as the prefix in addPrefix; changing it after class
	 * load updates prefixes only.
	 */
	public static String	TABLE_NAME	= "return";
	public static final String	RETURN_ID	= "return_id";
	public static final String	OUTLET_ID	= "outlet_id";
	public static final String	OUTLET_NAME	= "outlet_name";
	public static final String	CUSTOMER_ID	= "customer_id";
	public static final String	NAME	= "name";
	public static final String	STATUS	= "status";
	public final static String	DATETIME	= "datetime";
	public static final String	SINCHRONIZED	= "sinchronized";
	public static final String	COMMENT	= "comment";
    public static final String ORGANIZATION_ID = "organization_id";
    public static final String ORGANIZATION_NAME = "organization_name";
    public static final String CONTRACT_ID = "contract_id";
    public static final String CONTRACT_NAME = "contract_name";
    public static final String PRICE_TYPE_ID = "price_type_id";
    public static final String PRICE_TYPE_NAME = "price_type_name";
    public static final String ORDER_ID = "order_id";
    public static final String SUM = "sum";
    /**
     * This order fixes positions in getQualifiedColumns: DATETIME sits at index 6 before STATUS at
     * 7, and SUM is last at index 17.
     */
    public final static String[]	TABLE_COLUMNS	= {
			BaseColumns._ID,
			RETURN_ID,
			OUTLET_ID,
			OUTLET_NAME,
			CUSTOMER_ID,
			NAME,
			DATETIME,
			STATUS,
			SINCHRONIZED,
			COMMENT,
            ORGANIZATION_ID,
            ORGANIZATION_NAME,
            CONTRACT_ID,
            CONTRACT_NAME,
            PRICE_TYPE_ID,
            PRICE_TYPE_NAME,
            ORDER_ID,
            SUM
	};

	// URI's
	public static Uri		CONTENT_URI	= Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * Passes each of the 18 names through addPrefix, so the result has the same entries in the
	 * same order.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}

}
