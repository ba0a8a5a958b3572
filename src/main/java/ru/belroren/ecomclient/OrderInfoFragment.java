/*
 * Shows the header of one stored order, picked by the "_id" string that comes from saved state or
 * else from the fragment arguments. onCreateView resolves that id and binds the views. onStart
 * then starts a cursor loader that filters the order content URI by the id, and onLoadFinished
 * copies the first row's columns into the text views. An order whose status is not 0 hides the
 * edit button. Edit opens the document head screen for this id with type 1, and close finishes the
 * host activity. mOrderRowId must be set before the loader is created, which the
 * onCreateView-then-onStart order provides.
 */
package ru.belroren.ecomclient;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.belroren.ecomclientdata.Order;

public class OrderInfoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "OrderInfoFragment";
	
	private static final int ORDER_LOADER = 1;
	private String mOrderRowId = null;
	private String[] mDocumentsTitles;
	
	private TextView mTextViewOutletName;
	private TextView mTextViewDate;
	private TextView mTextViewSum;	
	private TextView mTextViewOrganization;
	private TextView mTextViewContract;
	private TextView mTextViewPrice;
	private TextView mTextViewComment;
	private TextView mTextViewStatus;
	private TextView mTextViewDocumentId;
	private TextView mTextViewDocumentServerId;
	private TextView mTextViewDeliveryDate;
	private Button mButtonEditHead;
	private TextView mTextViewType;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
    	// Saved state takes priority over the arguments, so a recreated fragment keeps its row; on
    	// a first creation the arguments must have been set, or getArguments() returns null.
    	if (savedInstanceState != null) {
    		mOrderRowId = savedInstanceState.getString("_id");
    	} else {
    		mOrderRowId = getArguments().getString("_id");
    	}
    	View v = inflater.inflate(R.layout.order_info, container, false);
    	mTextViewOutletName = (TextView) v.findViewById(R.id.text_outlet_name);
    	mTextViewDate = (TextView) v.findViewById(R.id.text_document_date);
    	mTextViewStatus = (TextView) v.findViewById(R.id.text_document_status);
    	mTextViewDocumentId = (TextView) v.findViewById(R.id.text_document_id);
    	mTextViewDocumentServerId = (TextView) v.findViewById(R.id.text_document_server_id);
    	mTextViewOrganization = (TextView) v.findViewById(R.id.text_document_organization);
    	mTextViewContract = (TextView) v.findViewById(R.id.text_document_contract);
    	mTextViewPrice = (TextView) v.findViewById(R.id.text_document_price_type);
    	mTextViewComment = (TextView) v.findViewById(R.id.text_document_comment);
    	mTextViewDeliveryDate = (TextView) v.findViewById(R.id.text_document_delivery_date);
    	mTextViewSum = (TextView) v.findViewById(R.id.text_document_sum);
    	mDocumentsTitles = getResources().getStringArray(R.array.documents_array);
    	mTextViewType = (TextView) v.findViewById(R.id.textViewType);
    	// Entry 1 of EcommApplication.mDocumentsTitles, 1 being the order type that is also sent
    	// as "document_type", gives the index into the documents_array titles.
    	int titleIndex = EcommApplication.mDocumentsTitles.get(1);
    	mTextViewType.setText(mDocumentsTitles[titleIndex]);
    	mButtonEditHead = (Button) v.findViewById(R.id.buttonDocumentEdit);
    	mButtonEditHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callDocumentHeadActivity(mOrderRowId);
			}
    	});
    	Button buttonClose = (Button) v.findViewById(R.id.buttonDocumentClose);
    	buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
    	});
    	return v;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stores the row id so a recreated fragment reads it back in onCreateView rather than from
    	// the arguments.
    	if (mOrderRowId != null) outState.putString("_id", mOrderRowId);
    }	
	
	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		// initLoader reuses an existing loader with this id, so onCreateLoader, and with it the
		// query built from mOrderRowId, runs only the first time; the null bundle is ignored.
		getLoaderManager().initLoader(ORDER_LOADER, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader;
		switch (id) {
			case ORDER_LOADER:
				String[] projection = new String[] { "*" };
				// The id is bound through the placeholder as a selection argument rather than
				// concatenated into the SQL.
				String selection = Order.addPrefix("_id") + "=?";
				String[] selectionArg = new String[] { mOrderRowId };
				loader = new CursorLoader(getActivity(), Order.CONTENT_URI, projection, selection, selectionArg, null);
				break;
			default:
				loader = null;
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case ORDER_LOADER:
				// If no row matches the id, the cursor is empty and the views keep their inflated
				// contents.
				if (cursor.moveToFirst()) {
					mTextViewOutletName.setText(cursor.getString(cursor.getColumnIndex("outlet_name")));
					// The "name" column goes into the date view; new orders store their creation
					// date-time string there (see OrderListFragment.onClickCreateNewDocument).
					mTextViewDate.setText(cursor.getString(cursor.getColumnIndex("name")));
					mTextViewSum.setText(cursor.getString(cursor.getColumnIndex("sum")));
					mTextViewOrganization.setText(cursor.getString(cursor.getColumnIndex("organization_name")));
					mTextViewContract.setText(cursor.getString(cursor.getColumnIndex("contract_name")));
					mTextViewPrice.setText(cursor.getString(cursor.getColumnIndex("price_type_name")));
					mTextViewComment.setText(cursor.getString(cursor.getColumnIndex("comment")));
					mTextViewDocumentId.setText(cursor.getString(cursor.getColumnIndex("_id")));
					mTextViewDocumentServerId.setText(cursor.getString(cursor.getColumnIndex("order_id")));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					// Only status 0 counts as unsent; every other value, including 2, shows as
					// sent and also hides the edit button below.
					mTextViewStatus.setText(status == 0 ? "не отправлен" : "отправлен");
					// a sent order can no longer be edited
					if (status != 0) mButtonEditHead.setVisibility(View.GONE);
					// delivery_date holds epoch milliseconds, as written by OrderListFragment (now
					// plus the delivery shift).
					long deliveryDate = cursor.getLong(cursor.getColumnIndex("delivery_date"));
					mTextViewDeliveryDate.setText(getDate(deliveryDate));
				}
				break;
		}		
	}

	/**
	 * The fragment keeps no reference to the cursor, so there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {		
	}
	
	private void callDocumentHeadActivity(String documentRowId) {
		Intent i = new Intent(getActivity(), DocumentHeadActivity.class);
		i.putExtra("_id", documentRowId);
		// Document type 1 is the order type, the same value as OrderListFragment.mDocumentType.
		i.putExtra("document_type", 1);
		startActivity(i);
	}
		
	/**
	 * Formats epoch milliseconds as day.month.year in the default time zone; for example, 0 ms in
	 * a UTC zone gives "01.01.1970". Each call builds its own formatter, so no formatter is shared
	 * between calls.
	 */
	public static String getDate(long ms) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        Date date = new Date();
        date.setTime(ms);
        return dateFormat.format(date);
    }
}
