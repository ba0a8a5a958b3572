/*
 * Defines the organization table's columns for a content provider (id, organization_id and name,
 * plus the inherited _ID), along with the matching projection, the qualified-name helper and the
 * URI and MIME strings.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Organization extends CommonData {

    public static String TABLE_NAME = "organization";
    public static final String ID = "id";
    public static final String ORGANIZATION_ID = "organization_id";
    public static final String NAME = "name";
    
	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}

    /**
     * Four entries. getQualifiedColumns maps NAME to "organization.name".
     */
    public static final String[] TABLE_COLUMNS = new String[]{_ID, ID, ORGANIZATION_ID, NAME};
    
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
