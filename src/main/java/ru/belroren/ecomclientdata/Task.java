/*
 * Names the task table's twelve columns, its content URI and MIME types, and builds task-qualified
 * column names for queries.
 */
package ru.belroren.ecomclientdata;

import android.net.Uri;
import android.provider.BaseColumns;

public class Task extends CommonData {
	public static String TABLE_NAME = "task";
    /**
     * Go by the strings, not the constant names: ID refers to the task_id column and TYPE_ID to
     * the type column.
     */
    public final static String   ID = "task_id";
	public final static String   TYPE_ID = "type";
    public final static String   NAME = "name";
    public final static String   DESCRIPTION = "description";
    public final static String   COMMENT_RESULT = "comment_result";
    public final static String   DATE = "date";
    public final static String   OUTLET_ID = "outlet_id";
    public final static String   STATUS = "status";
    public final static String   SOURCE = "source";
    public final static String   REFERENCE_ID = "reference_id";
    public final static String   UPDATED_TIME = "updated_time";
    /**
     * SOURCE is last, at index 11, after REFERENCE_ID and UPDATED_TIME, though it is declared
     * before them; positional reads follow this array.
     */
    public final static String[] TABLE_COLUMNS = {
            BaseColumns._ID,
            ID,
            TYPE_ID,
            NAME,
            DESCRIPTION,
            COMMENT_RESULT,
            DATE,
            OUTLET_ID,
            STATUS,
            REFERENCE_ID,
            UPDATED_TIME,
            SOURCE
            
    };

	// URI's
	public static Uri CONTENT_URI = Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/"
			+ TABLE_NAME);
	public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lama."
			+ TABLE_NAME;
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lama."
			+ TABLE_NAME;

	public static String addPrefix(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	/**
	 * For example, index 1 of the result is task.task_id, because addPrefix prepends task and a
	 * dot to each stored string.
	 */
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++)
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		return qualifiedColumns;
	}
}
