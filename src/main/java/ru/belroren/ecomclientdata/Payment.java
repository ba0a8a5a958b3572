/*
 * Defines the payment table for a content provider, with outlet, customer, status, sync,
 * organization, contract, order reference, sum and document-type columns. TABLE_COLUMNS is the
 * full projection, and getQualifiedColumns returns it with each name passed through addPrefix.
 * CONTENT_URI and the two MIME strings are derived from TABLE_NAME when the class initialises.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Payment extends CommonData {

	public static String TABLE_NAME = "payment";
	
	public static final String PAYMENT_ID = "payment_id";
	public static final String OUTLET_ID = "outlet_id";
	public static final String OUTLET_NAME = "outlet_name";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String NAME = "name";
	public static final String DATETIME = "datetime";
	public static final String STATUS = "status";
	public static final String SINCHRONIZED = "sinchronized";
	public static final String COMMENT = "comment";
	public static final String ORGANIZATION_ID = "organization_id";
    public static final String ORGANIZATION_NAME = "organization_name";
    public static final String CONTRACT_ID = "contract_id";
    public static final String CONTRACT_NAME = "contract_name";
    public static final String ORDER_ID = "order_id";
    public static final String SUM = "sum";
    public static final String DOCUMENT_TYPE= "document_type";
	
	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}

	/**
	 * Holds seventeen entries, with _ID first and DOCUMENT_TYPE last. A projection built from it
	 * yields cursor columns in this order.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID, PAYMENT_ID, OUTLET_ID, OUTLET_NAME, CUSTOMER_ID, NAME, DATETIME, STATUS, SINCHRONIZED, COMMENT,
		ORGANIZATION_ID, ORGANIZATION_NAME, CONTRACT_ID, CONTRACT_NAME, ORDER_ID, SUM, DOCUMENT_TYPE};
	/**
	 * Builds a new array sized to TABLE_COLUMNS and fills it index by index. For example, SUM
	 * becomes "payment.sum", which cannot clash with the sum column of orders in a join.
	 */
	public static String[] getQualifiedColumns() {
    	String[] qtc = new String[TABLE_COLUMNS.length];
    	for (int i = 0; i < TABLE_COLUMNS.length; i++) {
    		qtc[i] = addPrefix(TABLE_COLUMNS[i]);
    	}
    	return qtc;
    }
	public static Uri CONTENT_URI = Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;
	
}
