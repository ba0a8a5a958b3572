/*
 * Lists the orders of one outlet made under the current login, as the order type (1) of
 * DocumentListFragment, and handles their create, open, delete, copy and send actions. Creating
 * inserts a row filled from EcommApplication's current outlet, customer, contract, organization,
 * price type and login, then opens the goods list for that row. onNewDocumentCreate sends a new
 * row to the bag or goods screen, and onNewDocumentCancel deletes it together with its goods
 * lines. Opening an existing row marks its goods in the bag and shows the bag screen.
 * CustomCursorAdapter adds an info button, a status icon and the server number to each row.
 */
package ru.belroren.ecomclient;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import ru.belroren.ecomclientdata.Discount;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.OrderGoods;

public class OrderListFragment extends DocumentListFragment {
	private static final String TAG = "OrderListFragment";
	
	@Override
	protected void onSetDocumentType() {
		// Type 1 is passed as "document_type" to the other screens and matches case 1 in
		// OutletDocumentsActivity's pager.
		mDocumentType = 1;
	} 
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onSetAdapter() {
		// Only these three columns are bound automatically; the status icon and server number are
		// set in bindView.
		String[] uiBindFrom = { "name", "comment", "total_sum" };
		mAdapter = new CustomCursorAdapter(getActivity().getApplicationContext(), R.layout.order_row,
				null, uiBindFrom, new int[] { R.id.textViewOrderDateTime, R.id.textViewOrderComment,
				R.id.textViewOrderSum }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		setListAdapter(mAdapter);
	}

	@Override
	protected void onNewDocumentCreate(String documentRowId) {
		EcommApplication.getInstance().clearGoodsInBagMarks();
		// PREF_AFTER_HEAD equal to 0 opens the bag; any other value opens the goods list.
		if (EcommApplication.PREF_AFTER_HEAD == 0) callBagActivity(documentRowId);
		else callGoodsActivity(documentRowId);
	}

	@Override
	protected void onNewDocumentCancel(String documentRowId) {
		deleteItem(documentRowId);
	}	
	
	/**
	 * Removes the order row, then its goods lines through order_rowid; one argument array serves
	 * both deletes because both bind the same id.
	 */
	private void deleteItem(String documentRowid) {
		String where = "_id = ?";
		String[] whereArg = new String[] { documentRowid };
		getActivity().getContentResolver().delete(Order.CONTENT_URI, where, whereArg);
		where = "order_rowid = ?";
		getActivity().getContentResolver().delete(OrderGoods.CONTENT_URI, where, whereArg);
	}	

	@Override
	protected String onClickCreateNewDocument() {
		ContentValues lValues = new ContentValues();
		lValues.put("name", EcommApplication.getCurrDateTimeISO());
        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();
        // The day shift is converted to milliseconds, e.g. 2 days gives 2*1000*60*60*24 =
        // 172,800,000 ms added to the current time.
        long shift = EcommApplication.PREF_DELIVERY_SHIFT*1000*60*60*24;
		lValues.put("delivery_date", time + shift);
		lValues.put("datetime", time);
		lValues.put("outlet_id", EcommApplication.mOutletId);
		lValues.put("outlet_name", EcommApplication.mOutletName);
		lValues.put("customer_id", EcommApplication.mCustomerId);		
		lValues.put("contract_id", EcommApplication.mContractId);
		lValues.put("organization_id", EcommApplication.mOrganizationId);
		lValues.put("price_type_id", EcommApplication.mPriceTypeId);
		lValues.put("provider", EcommApplication.LOGIN);
		lValues.put("phone", EcommApplication.mPhone);
		lValues.put("address", EcommApplication.mAddress);
		ContentResolver contentResolver = getActivity().getContentResolver();
		Uri newUri = contentResolver.insert(Order.CONTENT_URI, lValues);
		// The new row id is the second path segment of the returned URI, e.g. a path of table/42
		// gives "42"; insert must return a URI or this line throws.
		String rowid = newUri.getPathSegments().get(1);
		Log.i(TAG, "created " + rowid);
		EcommApplication.getInstance().clearGoodsInBagMarks();
		// The goods list opens immediately, and the id is also returned to the caller.
		callGoodsActivity(rowid);
		return rowid;
	}
	
	private Cursor getDiscount() { 
		ContentResolver contentResolver = getActivity().getContentResolver();
		String[] projection = new String[] {"*"};
		return contentResolver.query(Discount.CONTENT_URI, projection, null, null, null);
	}
		
	@Override
	protected Loader<Cursor> onCreateLoaderList() {
		String[] projection = new String[] { "*" };
		// Both the outlet and the login must match; sorting by name descending puts the newest
		// first when name holds ISO date-time strings.
		String selection = Order.addPrefix("outlet_id") + "=? AND " + 
						   Order.addPrefix("provider") + "=?";
		String[] selectionArg = new String[] { mOutletId, EcommApplication.LOGIN };
		String sortOrder = "name DESC";
		return new CursorLoader(getActivity(), Order.CONTENT_URI, projection, selection, selectionArg, sortOrder);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		EcommApplication.getInstance().clearGoodsInBagMarks();
		// The list item id is the row _id; its string form selects whose goods get marked before
		// the bag opens.
		EcommApplication.getInstance().setAllGoodsInBagMarks(id + "");
		callBagActivity(id + "");
	}

	private void callBagActivity(String documentRowId) {
		Intent i = new Intent(getActivity(), BagActivity.class);
		i.putExtra("_id", documentRowId);
		i.putExtra("document_type", mDocumentType);
		startActivity(i);
	}

	private void callGoodsActivity(String documentRowId) {
		Intent i = new Intent(getActivity(), GoodsListActivity.class);
		i.putExtra("_id", documentRowId);
		i.putExtra("customer_id", mCustomerId);
		// The price type is read back from the stored order row, not from the current application
		// settings.
		i.putExtra("price_type_id", getPriceTypeId(documentRowId));
		i.putExtra("document_type", mDocumentType);
		startActivity(i);
	}
	
	private String getPriceTypeId(String documentRowId) {
		ContentResolver contentResolver = getActivity().getContentResolver();
		String[] projection = new String[] {"*"};
		String where = "_id=?";
		String[] selectionArgs = new String[] {documentRowId};
		Cursor cursor = contentResolver.query(Order.CONTENT_URI, projection, where, selectionArgs, null);
		// Gives an empty string when no row has this id; the cursor is closed on both paths.
		String priceTypeId = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("price_type_id")) : "";
		cursor.close();
		return priceTypeId;
	}
	
	@Override
	protected void onItemDelete(long selectedId, int selectedPos) {
		deleteItem(selectedId + "");		
	}
	
	@Override
	protected void onItemSend(long selectedId, int selectedPos) {
		// Status is read from the adapter's cursor at the clicked position, so the adapter must
		// hold a cursor; 1 reports already sent, and any other value points the user to sending
		// from the bag.
		Cursor c = mAdapter.getCursor();
		c.moveToPosition(selectedPos);
		int status = c.getInt(c.getColumnIndex("status"));
		if (status == 1) Toast.makeText(getActivity(), R.string.document_already_sended, Toast.LENGTH_LONG).show();		
		else Toast.makeText(getActivity(), R.string.send_from_bag, Toast.LENGTH_LONG).show();	
	}
	
	@Override
	protected void onItemCopy(long selectedId, int selectedPos) {
		// copyOrder returns the row id of the copy, which then opens in the bag.
		String returnRowId = EcommApplication.getInstance().copyOrder(selectedId + "");
		callBagActivity(returnRowId);
	}	
	
	class CustomCursorAdapter extends SimpleCursorAdapter {
		private String[] mFrom;
		private int[] mTo;
	     
		public CustomCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			mTo = to;
			mFrom = from;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			String order_rowid = cursor.getString(cursor.getColumnIndex("_id"));
			ImageButton buttonInfo = (ImageButton) view.findViewById(R.id.imagebutton_order_info);
			// A non-focusable button lets the list row itself still receive item clicks.
			buttonInfo.setFocusable(false);
			// The row id travels in the tag because row views are recycled and the cursor moves
			// on; the listener reads it at click time.
			buttonInfo.setTag(order_rowid);
			buttonInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String order_rowid = (String)v.getTag();
					callDocumentInfo(order_rowid);
				}
			});
			ImageView imageStatus = (ImageView) view.findViewById(R.id.imageview_order_status);
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			// Status 0 shows the refresh icon and clears the number; 1 and 2 show the done icon
			// and "№" followed by order_id; any other value changes neither.
			switch (status) {
				case 0:
								imageStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_refresh));
								((TextView) view.findViewById(R.id.textViewOrderId)).setText("");
								break;
				case 1:
				case 2:
								imageStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_done));
								TextView tvServerId = (TextView) view.findViewById(R.id.textViewOrderId);
								String serverId = cursor.getString(cursor.getColumnIndex("order_id"));
								tvServerId.setText("№" + serverId);
								break;
			}
		}
	}

}
