/*
 * Defines the orders table for a content provider: twenty-six column constants plus the inherited
 * _ID. They cover outlet, customer, delivery, status, sync, organization, contract, price type,
 * discount, totals, order type, provider and contact data. TABLE_COLUMNS gathers them into a
 * projection, and getQualifiedColumns prefixes each with "orders." through addPrefix. CONTENT_URI
 * and both MIME strings are formed from TABLE_NAME once, at class load.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Order extends CommonData{
	/**
	 * The table name is plural. addPrefix(SUM) therefore yields "orders.sum", and CONTENT_URI ends
	 * in "/orders".
	 */
	public static String TABLE_NAME = "orders";
	
	public static final String ORDER_ID = "order_id";
	public static final String OUTLET_ID = "outlet_id";
	public static final String OUTLET_NAME = "outlet_name";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String CUSTOMER_NAME = "customer_name";
	public static final String NAME = "name";
	public static final String DATETIME = "datetime";
	public static final String DELIVERY_DATE = "delivery_date";
	public static final String STATUS = "status";
	public static final String SINCHRONIZED = "sinchronized";
	public static final String COMMENT = "comment";
	public static final String ORGANIZATION_ID = "organization_id";
    public static final String ORGANIZATION_NAME = "organization_name";
    public static final String CONTRACT_ID = "contract_id";
    public static final String CONTRACT_NAME = "contract_name";
    public static final String PRICE_TYPE_ID = "price_type_id";
    public static final String PRICE_TYPE_NAME = "price_type_name";
    public static final String SUM = "sum";
    public static final String DISCOUNT = "discount";
    public static final String DISCOUNT_ID = "discount_id";
    public static final String DISCOUNT_TYPE = "discount_type";
    public static final String TOTAL_SUM = "total_sum";
    public static final String ORDERS_TYPE = "orders_type";
    public static final String PROVIDER = "provider";
    public static final String PHONE = "phone";
    public static final String ADDRESS = "address";

	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
    
	/**
	 * Twenty-seven entries. A constant declared above but left out of this array never appears in a
	 * projection built from it.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID, ORDER_ID, OUTLET_ID, OUTLET_NAME, CUSTOMER_ID, CUSTOMER_NAME, NAME, DATETIME, DELIVERY_DATE, STATUS, SINCHRONIZED, COMMENT,
		ORGANIZATION_ID, ORGANIZATION_NAME, CONTRACT_ID, CONTRACT_NAME, PRICE_TYPE_ID, PRICE_TYPE_NAME, SUM, DISCOUNT, DISCOUNT_ID, DISCOUNT_TYPE, 
		TOTAL_SUM, ORDERS_TYPE, PROVIDER, PHONE, ADDRESS};
	/**
	 * Returns a new array each call, in TABLE_COLUMNS order. For example, DISCOUNT becomes
	 * "orders.discount". That keeps it distinct from a discount column of the same name in
	 * order_goods when the two tables are joined.
	 */
	public static String[] getQualifiedColumns() {
    	String[] qtc = new String[TABLE_COLUMNS.length];
    	for (int i = 0; i < TABLE_COLUMNS.length; i++) {
    		qtc[i] = addPrefix(TABLE_COLUMNS[i]);
    	}
    	return qtc;
    }
	/**
	 * Formed by appending TABLE_NAME to the provider authority path, so the value is fixed by
	 * whatever TABLE_NAME holds when this class initialises.
	 */
	public static Uri CONTENT_URI = Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;
	
}
