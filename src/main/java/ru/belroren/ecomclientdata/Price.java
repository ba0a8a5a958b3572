/*
 * Defines the price table's columns for a content provider: goods, price type, customer, price, an
 * individual flag and a multiplier, plus the inherited _ID. Alongside them are the projection, the
 * qualified-name helper and the URI and MIME strings derived from TABLE_NAME.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Price extends CommonData {

	public static String TABLE_NAME = "price";
	
	public static final String ID = "id";
	public static final String GOODS_ID = "goods_id";
	public static final String PRICE_TYPE_ID = "price_type_id";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String PRICE = "price";
	public static final String INDIVIDUAL_FLAG = "individual_flag";
	public static final String MULTIPLIER = "multiplier";
    
	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
    
	/**
	 * Eight entries. Because TABLE_NAME is "price", getQualifiedColumns turns PRICE into
	 * "price.price".
	 */
	public static final String[] TABLE_COLUMNS = new String[]{_ID, ID, GOODS_ID, PRICE_TYPE_ID, CUSTOMER_ID, PRICE, INDIVIDUAL_FLAG, MULTIPLIER};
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
