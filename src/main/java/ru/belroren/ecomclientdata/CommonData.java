/*
 * Gives subclasses BaseColumns' _ID and the provider AUTHORITY used in their URIs.
 */
package ru.belroren.ecomclientdata;

import android.provider.BaseColumns;

public abstract class CommonData implements BaseColumns {
	public static final String AUTHORITY = "ru.belroren.ecomzakaz.data.DbProvider";
	
}
