/*
 * Describes the goods table for a content provider: column names, a projection, a content URI and
 * MIME types. addPrefix joins table and column with a dot, and getQualifiedColumns maps all
 * sixteen TABLE_COLUMNS entries through it.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;

public class Goods extends CommonData {
	
	public static String TABLE_NAME = "goods";
	
	public static final String ID = "id";
	public static final String GOODS_ID = "goods_id";
	public static final String NAME = "name";
	public static final String ARTICLE = "article";
	public static final String DESCRIPTION = "description";
	public static final String PARENT_ID = "parent_id";
	/**
	 * Column text is group_flg, spelled as the constant, unlike group_flag in Customer.
	 */
	public static final String GROUP_FLG = "group_flg";
	/**
	 * Holds default_scale_id, so addPrefix(SCALE_ID) gives goods.default_scale_id rather than
	 * goods.scale_id.
	 */
	public static final String SCALE_ID = "default_scale_id";
	public static final String INBAG_SCALE = "inbag_scale";
	/**
	 * The column is image_link, not image.
	 */
	public static final String IMAGE = "image_link";
	public static final String INBAG_COUNT = "inbag_count";
	public static final String INBAG_SCALE_ID = "inbag_scale_id";
	public static final String COLOR = "color";
	public static final String BLOCK_FLAG = "block_flag";
	public static final String SEARCH = "search";
	
	/**
	 * Sixteen entries; for example, SCALE_ID is at index 8 and SEARCH is last at index 15.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, ID, GOODS_ID,
			NAME, ARTICLE, DESCRIPTION, PARENT_ID, GROUP_FLG, SCALE_ID, 
			INBAG_SCALE, IMAGE, INBAG_COUNT, INBAG_SCALE_ID, COLOR, BLOCK_FLAG, SEARCH};	
	
	public static String addPrefix(String column){
		StringBuilder b = new StringBuilder();
		return b.append(TABLE_NAME).append(".").append(column).toString() ;
	}
	
	public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama." + TABLE_NAME ;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama." + TABLE_NAME;

	public static String[] getQualifiedColumns(){
		String[] res = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			res[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return res;		
	}
}
