/*
 * Defines the outlet table for a content provider: identity, customer link, contact, coordinates,
 * limit, block and group flags, a parent id and a search column. TABLE_COLUMNS collects them for
 * projections, and getQualifiedColumns prefixes each with "outlet." for joins. CONTENT_URI and the
 * MIME types come from TABLE_NAME at class load.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Outlet extends CommonData {
    public static String TABLE_NAME = "outlet";

    public static final String OUTLET_ID = "outlet_id";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String PHONE = "phone";
    public static final String ADDRESS = "address";
    /**
     * Several constants differ from their strings: LATITUDE is "lat", LONGITUDE "lon", LIMIT
     * "order_limit" and STAFF_ID "default_staff_id". SQL and cursor column lookups see only the
     * strings.
     */
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
    public static final String LIMIT = "order_limit";
    public static final String BLOCK_FLAG = "block_flag";
    public static final String STAFF_ID = "default_staff_id";
    public static final String GROUP_FLAG = "group_flag";
    public static final String PARENT_ID = "parent_id";
    public static final String SEARCH = "search";
    
    
    public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
    
    /**
     * Holds sixteen entries: the inherited _ID and each constant declared above.
     */
    public static final String[] TABLE_COLUMNS = new String[]{
        _ID, ID, OUTLET_ID, CUSTOMER_ID, NAME, DESCRIPTION, PHONE, ADDRESS, 
        LATITUDE, LONGITUDE, LIMIT, BLOCK_FLAG, STAFF_ID, GROUP_FLAG, PARENT_ID, SEARCH
    };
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
