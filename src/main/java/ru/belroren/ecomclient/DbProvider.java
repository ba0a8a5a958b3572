/*
 * Serves one SQLite database through the ContentProvider API: DbHelper builds every table of
 * TABLES on first open, types columns from COLUMN_TYPES and seeds update_table and provider rows.
 * Every entry point first reduces its URI to a table name with table(), which throws for names
 * outside TABLES. query turns qualified projection names into aliases and adds a LEFT JOIN from
 * JOINS for each other table it meets, so the static create...Projection lists can read several
 * tables through one URI. Cursors register on their table's plain URI, and successful inserts,
 * bulkInsert, update and delete notify that URI, so observers of a table refresh after writes to
 * it.
 */
package ru.belroren.ecomclient;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.belroren.ecomclientdata.*;

/**
 * Провайдер данных: одна таблица на каждый класс ecomclientdata, колонки из их TABLE_COLUMNS.
 * content://AUTHORITY/<table> serves query, insert, update and delete; content://AUTHORITY/table/<table>
 * serves bulkInsert of a downloaded table. In a query, "t.c" of the URI's own table comes back as
 * c and "j.c" of a joined table as j__c; a table of JOINS is joined only when the projection asks
 * for its columns.
 */
public class DbProvider extends ContentProvider {

	/**
	 * Passed to SQLiteOpenHelper, which calls DbHelper.onCreate only when this file does not exist
	 * yet, so edits to TABLES, COLUMN_TYPES or the seed rows take effect on a new database file.
	 */
	private static final String DB_NAME = "ecomzakaz.db";
	private static final int DB_VERSION = 1;

	/**
	 * Insertion order is the order of the CREATE TABLE statements, and the key set is the whole
	 * list of names table() accepts, so a table missing here cannot be reached through any URI.
	 */
	private static final Map<String, String[]> TABLES = new LinkedHashMap<String, String[]>();
	static {
		TABLES.put(Action.TABLE_NAME, Action.TABLE_COLUMNS);
		TABLES.put(ActionGoods.TABLE_NAME, ActionGoods.TABLE_COLUMNS);
		TABLES.put(AgentDocument.TABLE_NAME, AgentDocument.TABLE_COLUMNS);
		TABLES.put(Answer.TABLE_NAME, Answer.TABLE_COLUMNS);
		TABLES.put(AnswerTemplate.TABLE_NAME, AnswerTemplate.TABLE_COLUMNS);
		TABLES.put(Barcode.TABLE_NAME, Barcode.TABLE_COLUMNS);
		TABLES.put(Contract.TABLE_NAME, Contract.TABLE_COLUMNS);
		TABLES.put(Credit.TABLE_NAME, Credit.TABLE_COLUMNS);
		TABLES.put(Customer.TABLE_NAME, Customer.TABLE_COLUMNS);
		TABLES.put(Discount.TABLE_NAME, Discount.TABLE_COLUMNS);
		TABLES.put(DiscountPercent.TABLE_NAME, DiscountPercent.TABLE_COLUMNS);
		TABLES.put(Gift.TABLE_NAME, Gift.TABLE_COLUMNS);
		TABLES.put(Goods.TABLE_NAME, Goods.TABLE_COLUMNS);
		TABLES.put(GoodsImage.TABLE_NAME, GoodsImage.TABLE_COLUMNS);
		TABLES.put(GoodsProperty.TABLE_NAME, GoodsProperty.TABLE_COLUMNS);
		TABLES.put(GoodsPropertyTemplate.TABLE_NAME, GoodsPropertyTemplate.TABLE_COLUMNS);
		TABLES.put(GoodsPropertyValueTemplate.TABLE_NAME, GoodsPropertyValueTemplate.TABLE_COLUMNS);
		TABLES.put(GoodsStatistic.TABLE_NAME, GoodsStatistic.TABLE_COLUMNS);
		TABLES.put(Interview.TABLE_NAME, Interview.TABLE_COLUMNS);
		TABLES.put(InterviewTemplate.TABLE_NAME, InterviewTemplate.TABLE_COLUMNS);
		TABLES.put(Inventory.TABLE_NAME, Inventory.TABLE_COLUMNS);
		TABLES.put(InventoryGoods.TABLE_NAME, InventoryGoods.TABLE_COLUMNS);
		TABLES.put(Order.TABLE_NAME, Order.TABLE_COLUMNS);
		TABLES.put(OrderGoods.TABLE_NAME, OrderGoods.TABLE_COLUMNS);
		TABLES.put(Organization.TABLE_NAME, Organization.TABLE_COLUMNS);
		TABLES.put(Outlet.TABLE_NAME, Outlet.TABLE_COLUMNS);
		TABLES.put(Payment.TABLE_NAME, Payment.TABLE_COLUMNS);
		TABLES.put(Price.TABLE_NAME, Price.TABLE_COLUMNS);
		TABLES.put(PriceType.TABLE_NAME, PriceType.TABLE_COLUMNS);
		TABLES.put(Property.TABLE_NAME, Property.TABLE_COLUMNS);
		TABLES.put(PropertyTemplate.TABLE_NAME, PropertyTemplate.TABLE_COLUMNS);
		TABLES.put(PropertyValueTemplate.TABLE_NAME, PropertyValueTemplate.TABLE_COLUMNS);
		TABLES.put(Provider.TABLE_NAME, Provider.TABLE_COLUMNS);
		TABLES.put(QuestionTemplate.TABLE_NAME, QuestionTemplate.TABLE_COLUMNS);
		TABLES.put(Report.TABLE_NAME, Report.TABLE_COLUMNS);
		TABLES.put(ReportImage.TABLE_NAME, ReportImage.TABLE_COLUMNS);
		TABLES.put(Rest.TABLE_NAME, Rest.TABLE_COLUMNS);
		TABLES.put(Return.TABLE_NAME, Return.TABLE_COLUMNS);
		TABLES.put(ReturnGoods.TABLE_NAME, ReturnGoods.TABLE_COLUMNS);
		TABLES.put(Route.TABLE_NAME, Route.TABLE_COLUMNS);
		TABLES.put(RouteWeekly.TABLE_NAME, RouteWeekly.TABLE_COLUMNS);
		TABLES.put(Scale.TABLE_NAME, Scale.TABLE_COLUMNS);
		TABLES.put(ServerNotification.TABLE_NAME, ServerNotification.TABLE_COLUMNS);
		TABLES.put(Storage.TABLE_NAME, Storage.TABLE_COLUMNS);
		TABLES.put(Task.TABLE_NAME, Task.TABLE_COLUMNS);
		TABLES.put(UpdateTable.TABLE_NAME, UpdateTable.TABLE_COLUMNS);
	}

	/**
	 * Columns that are not plain TEXT. The defaults are the values callers match on or call
	 * equals() on when a row was written without them; credit.sum is numeric for "sum>0".
	 */
	private static final String[][] COLUMN_TYPES = {
		{ "orders.status", "INTEGER DEFAULT 0" },
		{ "orders.sum", "TEXT DEFAULT '0.00'" },
		{ "orders.total_sum", "TEXT DEFAULT '0.00'" },
		{ "orders.discount", "TEXT DEFAULT '0.00'" },
		{ "route.status", "INTEGER DEFAULT 0" },
		{ "order_goods.gift_flag", "INTEGER DEFAULT 0" },
		{ "order_goods.action_id", "TEXT DEFAULT ''" },
		{ "order_goods.datetime", "TEXT DEFAULT (strftime('%s','now')*1000)" },
		{ "goods.inbag_count", "TEXT DEFAULT ''" },
		{ "goods.inbag_scale", "TEXT DEFAULT ''" },
		{ "goods.inbag_scale_id", "TEXT DEFAULT ''" },
		{ "goods.image_link", "TEXT DEFAULT ''" },
		{ "scale.scale_id", "TEXT DEFAULT ''" },
		{ "scale.primary_flag", "TEXT DEFAULT '0'" },
		{ "outlet.order_limit", "TEXT DEFAULT ''" },
		{ "provider.image", "TEXT DEFAULT ''" },
		{ "answer.upload", "TEXT DEFAULT '0'" },
		{ "report_image.upload", "TEXT DEFAULT '0'" },
		{ "credit.sum", "REAL" },
	};

	/**
	 * URI table, joined table, join condition. All are LEFT JOINs: groups have no price, scale or rest.
	 */
	private static final String[][] JOINS = {
		{ "goods", "scale", "scale.scale_id=goods.default_scale_id" },
		{ "goods", "price", "price.goods_id=goods.goods_id" },
		{ "action_goods", "action", "action.id=action_goods.action_id" },
		{ "action_goods", "goods", "goods.goods_id=action_goods.goods_id" },
		{ "action_goods", "scale", "scale.scale_id=action_goods.scale_id" },
		{ "gift", "goods", "goods.goods_id=gift.goods_id" },
		{ "gift", "scale", "scale.scale_id=gift.scale_id" },
		{ "outlet", "customer", "customer.customer_id=outlet.customer_id" },
		{ "rest", "storage", "storage.storage_id=rest.storage_id" },
		{ "goods_property", "goods_property_template",
				"goods_property_template.property_template_id=goods_property.property_template_id" },
		{ "contract", "organization", "organization.organization_id=contract.organization_id" },
	};

	/** Остаток товара по всем складам, одно значение на товар. */
	private static final String REST_SUM = "(SELECT SUM(r.count) FROM rest r WHERE r.goods_id=goods.goods_id) AS rest";

	/** Таблицы, загружаемые с сервера, и "settings". */
	private static final String[][] UPDATE_TABLES = {
		{ "settings", "Настройки" }, { "goods", "Товары" }, { "scale", "Единицы измерения" },
		{ "price", "Цены" }, { "price_type", "Типы цен" }, { "rest", "Остатки" }, { "storage", "Склады" },
		{ "barcode", "Штрихкоды" }, { "goods_image", "Изображения товаров" },
		{ "goods_property", "Свойства товаров" }, { "goods_property_template", "Шаблоны свойств товаров" },
		{ "action", "Акции" }, { "action_goods", "Товары акций" }, { "gift", "Подарки" },
		{ "outlet", "Торговые точки" }, { "customer", "Контрагенты" }, { "contract", "Договоры" },
		{ "organization", "Организации" }, { "credit", "Задолженности" }, { "discount", "Скидки" },
		{ "property_template", "Свойства документов" },
		{ "property_value_template", "Значения свойств документов" },
	};

	/** name, description, phone, phone_str, order_limit, image, address, login, password */
	private static final String[][] PROVIDERS = {
		{ "Торговый дом Север", "Продукты и напитки", "+79000000001", "8 (900) 000-00-01", "1000", "logo_north",
				"г. Москва, ул. Ленина, 1", "north", "north123" },
		{ "Южная база", "Бытовая химия", "+79000000002", "8 (900) 000-00-02", "500", "logo_south",
				"г. Ростов-на-Дону, ул. Мира, 2", "south", "south123" },
	};

	/**
	 * Set in onCreate, which the platform calls before any query or write reaches this provider;
	 * the helper opens the database lazily on the first getReadableDatabase or
	 * getWritableDatabase.
	 */
	private SQLiteOpenHelper mHelper;

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(android.content.Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds one CREATE TABLE per entry, for example "CREATE TABLE scale (_id INTEGER
			// PRIMARY KEY AUTOINCREMENT, ..., scale_id TEXT DEFAULT '', ...)" when the table keyed
			// scale lists those columns.
			for (Map.Entry<String, String[]> table : TABLES.entrySet()) {
				StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getKey()).append(" (");
				for (String column : table.getValue()) {
					// Any column not named _id and not listed in COLUMN_TYPES gets TEXT affinity,
					// so numbers written to it are stored as text.
					String type = "TEXT";
					// _id becomes the rowid alias, so the id SQLiteDatabase.insert returns is this
					// column's value, the one insert() appends to its result URI.
					if (column.equals("_id"))
						type = "INTEGER PRIMARY KEY AUTOINCREMENT";
					// Matches the full "table.column" key; the loop does not stop at a match, so
					// the last matching entry wins and an entry could even replace the _id type.
					for (String[] t : COLUMN_TYPES)
						if (t[0].equals(table.getKey() + "." + column))
							type = t[1];
					sql.append(column).append(' ').append(type).append(", ");
				}
				// Drops the ", " left after the last column; this expects every table to have at
				// least one column, otherwise it would cut into " (".
				sql.setLength(sql.length() - 2);
				db.execSQL(sql.append(')').toString());
			}
			// Runs after all tables exist and inside the transaction SQLiteOpenHelper wraps around
			// onCreate, so a failing seed leaves no half-built file; each downloadable table gets
			// one update_table row with updated_time 0, later overwritten by name through
			// setTableUpdateTime.
			for (String[] row : UPDATE_TABLES)
				db.execSQL("INSERT INTO update_table (name, description, updated_time) VALUES (?, ?, 0)", row);
			// Bind arguments follow the nine columns in PROVIDERS' field order;
			// saveUserPreferences later updates these rows by login or adds new ones.
			for (String[] row : PROVIDERS)
				db.execSQL("INSERT INTO provider (name, description, phone, phone_str, order_limit, image, address, "
						+ "login, password) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", row);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Does no disk work here; returning true tells the platform the provider loaded.
		mHelper = new DbHelper(getContext());
		return true;
	}

	/** content://AUTHORITY/<table>[/...] or content://AUTHORITY/table/<table>. */
	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		String table = segments.isEmpty() ? "" : segments.get(0);
		if (table.equals("table") && segments.size() > 1)
			table = segments.get(1);
		if (!TABLES.containsKey(table))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return table;
	}

	private static Uri contentUri(String table) {
		// Always the short form without the table/ segment, so a bulkInsert on .../table/goods
		// notifies the same URI that goods cursors observe.
		return Uri.parse("content://" + CommonData.AUTHORITY + "/" + table);
	}

	private void notifyChange(String table) {
		// A null observer means every registered observer, the caller's included, hears the
		// change.
		getContext().getContentResolver().notifyChange(contentUri(table), null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		StringBuilder from = new StringBuilder(table);
		// Works on a copy so the alias rewriting below leaves the caller's array as it was.
		String[] columns = projection == null ? null : projection.clone();
		List<String> joined = new ArrayList<String>();
		for (int i = 0; columns != null && i < columns.length; i++) {
			String column = columns[i];
			int dot = column.indexOf('.');
			// Plain names and entries containing a space, such as REST_SUM or a column already
			// carrying AS, go to SQLite unchanged and start no join.
			if (dot < 0 || column.indexOf(' ') >= 0)
				continue;
			String prefix = column.substring(0, dot);
			String name = column.substring(dot + 1);
			// For a goods URI, "goods.name" becomes "goods.name AS name" and "scale.name" becomes
			// "scale.name AS scale__name", which also marks scale for joining; the alias keeps
			// same-named columns of two tables apart in the cursor.
			columns[i] = column + " AS " + (prefix.equals(table) ? name : prefix + "__" + name);
			if (!prefix.equals(table) && !joined.contains(prefix))
				joined.add(prefix);
		}
		// Joins follow JOINS order, not projection order, and only rows whose first item is this
		// URI's table count, so a prefix with no such row adds no join; goods asking for scale and
		// price columns gives "goods LEFT JOIN scale ON ... LEFT JOIN price ON ...".
		for (String[] join : JOINS)
			if (join[0].equals(table) && joined.contains(join[1]))
				from.append(" LEFT JOIN ").append(join[1]).append(" ON ").append(join[2]);
		// Selection and sortOrder are passed as written, so with joins they should name columns as
		// table.column to stay unambiguous.
		Cursor cursor = mHelper.getReadableDatabase().query(from.toString(), columns, selection, selectionArgs,
				null, null, sortOrder);
		// Registers on the main table's URI only; a write to a joined table alone does not refresh
		// this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), contentUri(table));
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Goes through table(), so an unknown URI throws here as well.
		return "vnd.android.cursor.dir/vnd.lama." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		long id = mHelper.getWritableDatabase().insert(table, null, values);
		// SQLiteDatabase.insert returns -1 on failure; then nothing is notified and the caller
		// gets null.
		if (id < 0)
			return null;
		notifyChange(table);
		return ContentUris.withAppendedId(contentUri(table), id);
	}

	/** Вставка загруженной таблицы одной транзакцией; возвращает число реально вставленных строк. */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = table(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int inserted = 0;
		// Failing rows are skipped without aborting the batch: 100 rows with 2 rejected return 98.
		// If an exception escapes before setTransactionSuccessful, endTransaction in finally rolls
		// back every row of the batch.
		db.beginTransaction();
		try {
			for (ContentValues row : values)
				if (db.insert(table, null, row) >= 0)
					inserted++;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Notifies once for the whole batch, even when nothing was inserted.
		notifyChange(table);
		return inserted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		// Notifies even when no row matched; saveUserPreferences reads a returned count of 0 as
		// the signal to insert instead.
		int count = mHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
		notifyChange(table);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		// A null selection deletes every row of the table, which askForStatistic uses to empty
		// goods_statistic.
		int count = mHelper.getWritableDatabase().delete(table, selection, selectionArgs);
		notifyChange(table);
		return count;
	}

	private static String[] concat(String[]... parts) {
		// Keeps the order of the parts and any duplicates; query then aliases each entry by its
		// prefix.
		List<String> all = new ArrayList<String>();
		for (String[] part : parts)
			all.addAll(Arrays.asList(part));
		return all.toArray(new String[all.size()]);
	}

	public static String[] createdGoodsScalePriceRestProjection() {
		// Works only on the goods URI: REST_SUM refers to goods.goods_id, and scale and price are
		// the tables the goods rows of JOINS can add.
		return concat(Goods.getQualifiedColumns(), Scale.getQualifiedColumns(), Price.getQualifiedColumns(),
				new String[] { REST_SUM });
	}

	public static String[] createdOrderGoodsProjection() {
		// Columns of one table, so query needs to add no join.
		return OrderGoods.getQualifiedColumns();
	}

	public static String[] createdActionGoodsActionScaleProjection() {
		// For the action_goods URI, whose JOINS rows cover action, goods and scale; query joins
		// only the prefixes it actually finds.
		return concat(ActionGoods.getQualifiedColumns(), Action.getQualifiedColumns(), Goods.getQualifiedColumns(),
				Scale.getQualifiedColumns());
	}

	public static String[] createdGiftGoodsScaleProjection() {
		// For the gift URI, joined to goods and scale by its JOINS rows.
		return concat(Gift.getQualifiedColumns(), Goods.getQualifiedColumns(), Scale.getQualifiedColumns());
	}

	public static String[] createdOutletCustomersProjection() {
		// For the outlet URI; customer is joined through customer_id.
		return concat(Outlet.getQualifiedColumns(), Customer.getQualifiedColumns());
	}

	public static String[] createdRestStorageProjection() {
		// For the rest URI; storage is joined through storage_id.
		return concat(Rest.getQualifiedColumns(), Storage.getQualifiedColumns());
	}

	public static String[] createdGoodsPropertyTemplateProjection() {
		// For the goods_property URI; the template is joined through property_template_id.
		return concat(GoodsProperty.getQualifiedColumns(), GoodsPropertyTemplate.getQualifiedColumns());
	}
}
