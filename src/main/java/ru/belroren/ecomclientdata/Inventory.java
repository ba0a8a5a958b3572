/*
 * Names the inventory table for a content provider. Besides outlet and customer references, it
 * carries status, sync, organization, contract, price-type and sum columns. TABLE_COLUMNS lists
 * all of them for a projection, and getQualifiedColumns gives the same list with the "inventory."
 * prefix for joined queries. CONTENT_URI and both MIME types are derived from TABLE_NAME when the
 * class loads.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Inventory extends CommonData {

	/**
	 * addPrefix reads this field on every call, while the URI and MIME fields below read it only
	 * once, at class initialisation. Reassigning it after load would therefore make the two
	 * disagree.
	 */
	public static String TABLE_NAME = "inventory";
	
	public static final String INVENTORY_ID = "inventory_id";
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
    public static final String PRICE_TYPE_ID = "price_type_id";
    public static final String PRICE_TYPE_NAME = "price_type_name";
    public static final String SUM = "sum";
	
	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	
	/**
	 * Holds seventeen entries: the inherited _ID and every column constant declared above, in that
	 * order.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID, INVENTORY_ID, OUTLET_ID, OUTLET_NAME, CUSTOMER_ID, NAME, DATETIME, STATUS, SINCHRONIZED, COMMENT,
		ORGANIZATION_ID, ORGANIZATION_NAME, CONTRACT_ID, CONTRACT_NAME, PRICE_TYPE_ID, PRICE_TYPE_NAME, SUM};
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
