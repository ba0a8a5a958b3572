/*
 * Order-specific head screen built on DocumentHeadFragment: it hides head fields that orders do
 * not use, loads a single Order row by its local _id through a CursorLoader, fills the widgets,
 * and writes edits back to that row. On save, contract, organization and price type come from
 * application-wide values rather than from this screen. The order-type spinner is shown and saved
 * only when mUseOrdersType is set.
 */
package ru.belroren.ecomclient;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;

import java.util.Calendar;

import ru.belroren.ecomclientdata.Order;

/**
 * 
 *   Fragment to show and edit Order
 * 
 *
 */
public class OrderHeadFragment extends DocumentHeadFragment {
	protected static final String TAG = "OrderHeadFragment";
		/*
		* Hide fields not used in order document. Show order type spinner
		* @see ru.belroren.ecomclient.DocumentHeadFragment#onInitViews()
		*/
		@Override
		protected void onInitViews() {
			// Orders carry no sum, base order, contract or price-type choice on this screen, so
			// those widgets are hidden.
			mEditTextSum.setVisibility(View.GONE);
			mTextViewSum.setVisibility(View.GONE);
			mSpinnerOrder.setVisibility(View.GONE);
			mSpinnerOrganizationContract.setVisibility(View.GONE);
			mSpinnerPriceType.setVisibility(View.GONE);	
			mTextViewOrganizationContract.setVisibility(View.GONE);
			mTextViewPriceType.setVisibility(View.GONE);
			// The order-type widgets are shown only when settings enabled order types; otherwise
			// their visibility is not touched here.
			if(EcommApplication.mUseOrdersType) {
				mTextViewOrdersType.setVisibility(View.VISIBLE);
				mSpinnerOrdersType.setVisibility(View.VISIBLE);
			}
		}
		/*
		* Save document to database
		* @see ru.belroren.ecomclient.DocumentHeadFragment#onSaveDocument()
		*/
		@Override
		protected boolean onSaveDocument() {
			ContentValues lValues = new ContentValues();
			Calendar c = Calendar.getInstance();
			int year = mDatePickerDelivery.getYear();
            int month = mDatePickerDelivery.getMonth();
            int day = mDatePickerDelivery.getDayOfMonth();
            // The calendar starts at the current moment, so only the date is replaced and the
            // current time of day is kept. DatePicker months are zero-based, like Calendar's.
            c.set(year, month, day);
			lValues.put("delivery_date",c.getTimeInMillis());
			lValues.put("comment",mEditTextComment.getText().toString());
			lValues.put("phone",mEditTextPhone.getText().toString());
			lValues.put("address",mEditTextAddress.getText().toString());
			// Phone and address also become application-wide defaults and are persisted right
			// away.
			EcommApplication.mPhone = mEditTextPhone.getText().toString();
			EcommApplication.mAddress = mEditTextAddress.getText().toString();
			EcommApplication.getInstance().saveCommonPreferences();
			lValues.put("contract_id", EcommApplication.mContractId);
			lValues.put("organization_id", EcommApplication.mOrganizationId);
			lValues.put("price_type_id", EcommApplication.mPriceTypeId);
			// When order types are disabled, the column is left out, so any stored value is kept.
			if(EcommApplication.mUseOrdersType)
				lValues.put("orders_type", (String) mSpinnerOrdersType.getSelectedItem());
			ContentResolver contentResolver = getActivity().getContentResolver();
			String where = "_id=?";
			// Updates by local row id and reports success whatever the number of rows changed.
			String[] selectionArgs = new String[] { mDocumentRowId };
			contentResolver.update(Order.CONTENT_URI,lValues,where,selectionArgs);
			Log.i(TAG,"updated");
			return true;
		}
		/*
		* Create cursor loader
		* @see ru.belroren.ecomclient.DocumentHeadFragment#onCreateDocumentLoader()
		*/
		@Override
		protected Loader<Cursor> onCreateDocumentLoader() {
			String[] projection = { "*" };
			// The _id column name is passed through Order.addPrefix before it is bound to the
			// local row id.
			String selection = Order.addPrefix("_id")+"=?";
			String[] selectionArg = { mDocumentRowId };
			return new CursorLoader(
					getActivity(), 
					Order.CONTENT_URI, 
					projection, 
					selection, 
					selectionArg,
					null);
		}
		/*
		 * load document from cursor
		 * @see ru.belroren.ecomclient.DocumentHeadFragment#onLoadDocument(android.database.Cursor)
		 */
		@Override
		protected void onLoadDocument(Cursor cursor) {
			// Columns are looked up by name, so the Order provider must return every one of them.
			mStatus = cursor.getInt(cursor.getColumnIndex("status"));
			mCustomerId = cursor.getString(cursor.getColumnIndex("customer_id"));
			mOutletId = cursor.getString(cursor.getColumnIndex("outlet_id"));
			mDeliveryDate = cursor.getLong(cursor.getColumnIndex("delivery_date"));
			mContractId = cursor.getString(cursor.getColumnIndex("contract_id"));
			mPriceTypeId = cursor.getString(cursor.getColumnIndex("price_type_id"));
			mEditTextComment.setText(cursor.getString(cursor.getColumnIndex("comment")));
			mEditTextPhone.setText(cursor.getString(cursor.getColumnIndex("phone")));
			mEditTextAddress.setText(cursor.getString(cursor.getColumnIndex("address")));
			String order_type = cursor.getString(cursor.getColumnIndex("orders_type"));
			// Selects the spinner entry whose text equals the stored order type. With no match,
			// the current selection is kept.
			for(int i=0;i < mOrdersTypeSpinnerArrayAdapter.getCount(); i++) {
				if(mOrdersTypeSpinnerArrayAdapter.getItem(i).equals(order_type)) {
					mSpinnerOrdersType.setSelection(i);
				}
			}
			// The date picker is initialised from the stored delivery date in epoch milliseconds.
			initDatePickerDelivery(mDeliveryDate);
		}
}
