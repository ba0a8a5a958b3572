/*
 * Shows and edits one gift line of an order, read from and written to the OrderGoods content
 * provider. Cursor loaders run in a chain. onStart loads the line by its row id, and that result
 * supplies the action and order ids that start the document and action loaders; the action loader
 * may then start the gift list loader that fills the spinner. Later loaders read fields set by
 * earlier ones, so this order matters. The buttons either update the line with the chosen gift or
 * delete this line or every gift line of the order, then finish the activity.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.belroren.ecomclientdata.Action;
import ru.belroren.ecomclientdata.Gift;
import ru.belroren.ecomclientdata.Goods;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.OrderGoods;
import ru.belroren.ecomclientdata.Scale;

public class GiftDescriptionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private final static String TAG = "GiftDescriptionFragment";
	private TextView mTextViewGiftName;
	private TextView mTextViewActionCount;
	private TextView mTextViewGiftCount;
	private TextView mTextViewTotalCount;
	private TextView mTextViewActionName;
	private TextView mTextViewScale;
	private TextView mTextViewScale1;
	private TextView mTextViewChangeGift;
	private LinearLayout mLinearLayoutChangeGift;
	private CheckBox mCheckBoxDelAllGift;

	private String mActionId;
	private int mActionCount;
	private String mGiftId;
	private String mScaleId;
	private String mScaleName;
	private int mGiftCount;
	private int mTotalCount;
	/**
	 * Row id of the OrderGoods line on screen. It keys the first query, the update in saveGift and
	 * the delete in deleteGift.
	 */
	private String mGiftRowId = null;
	/**
	 * Row id of the order that owns the line. It is set only when the ORDERGOODS_LOADER result
	 * arrives, and both the document query and deleteAllGift use it.
	 */
	private String mDocumentRowId;	
	
	private Button buttonOk;
	private Button buttonDelete;	
	
	protected Spinner mSpinnerGift;
	protected SimpleCursorAdapter mGiftAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
	   	// Saved state takes precedence, so a recreated fragment keeps its line. On first creation
	   	// the fragment needs an arguments Bundle holding "_id".
	   	if (savedInstanceState != null) {
   			mGiftRowId = savedInstanceState.getString("_id");
   		} else {
   			mGiftRowId = getArguments().getString("_id");

   		}		
		
	    View v = inflater.inflate(R.layout.gift_description, container, false);
	    mTextViewGiftName = (TextView) v.findViewById(R.id.text_gift_name);
	    mTextViewActionCount = (TextView) v.findViewById(R.id.gift_action_count);
	    mTextViewGiftCount = (TextView) v.findViewById(R.id.gift_gift_count);
	    mTextViewTotalCount = (TextView) v.findViewById(R.id.gift_total_count);
	    mTextViewActionName = (TextView) v.findViewById(R.id.text_action_name);
	    mTextViewScale = (TextView) v.findViewById(R.id.gift_scale);
	    mTextViewScale1 = (TextView) v.findViewById(R.id.gift_scale1);
	    mTextViewChangeGift = (TextView) v.findViewById(R.id.textViewChangeGift);
	    mLinearLayoutChangeGift = (LinearLayout) v.findViewById(R.id.linearLayoutChangeGift);
	    mCheckBoxDelAllGift = (CheckBox) v.findViewById(R.id.checkBoxDelAllGift);
	    
	    mSpinnerGift = (Spinner) v.findViewById(R.id.spinnerGift);
		// The adapter starts without a cursor until GIFTLIST_LOADER swaps one in. Only one target
		// view id is given, because GiftCursorAdapter writes all three from-columns into that
		// single TextView.
		mGiftAdapter = new GiftCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null,
				new String[] {Goods.TABLE_NAME + "__name", "count", Scale.TABLE_NAME + "__name"},
	    		new int[] { android.R.id.text1 }, 0);
		mGiftAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerGift.setAdapter(mGiftAdapter);
		mSpinnerGift.setOnItemSelectedListener(new GiftSelectedListener());		
		
		ImageButton buttonEditGift = (ImageButton) v.findViewById(R.id.buttonGiftEdit);
		buttonEditGift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The edit button applies whichever spinner item is current, because selecting an
				// item alone changes nothing here.
				changeGift();				
			}
		});
		
		buttonOk = (Button) v.findViewById(R.id.buttonGiftOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The update runs before finish(), while getActivity() still returns the host
				// whose ContentResolver it uses.
				saveGift();
				getActivity().finish();				
			}
		});
		buttonDelete = (Button) v.findViewById(R.id.buttonGiftCancel);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The checkbox decides whether the delete covers this one line or every gift line
				// of the order.
				if (mCheckBoxDelAllGift.isChecked()) {
					deleteAllGift();
				} else {
					deleteGift();
				}
				getActivity().finish();				
			}
		});		
		
		
		ImageButton imageButtonAction = (ImageButton) v.findViewById(R.id.imageButtonAction);
		imageButtonAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				callActionDescription();
			}
		});
	    
	    return v;
	}
	
	protected void deleteGift() {
		String where = "_id = ?";
		String[] whereArg = {mGiftRowId};
		Activity parentActivity = getActivity();		
		parentActivity.getContentResolver().delete(OrderGoods.CONTENT_URI, where, whereArg);
	}
	
	// Removes every gift line of the current order
	protected void deleteAllGift() {
		// gift_flag=1 limits the delete to gift lines, so ordinary goods in the same order stay.
		String where = "order_rowid = ? AND gift_flag=1";
		String[] whereArg = {mDocumentRowId};
		Activity parentActivity = getActivity();		
		parentActivity.getContentResolver().delete(OrderGoods.CONTENT_URI, where, whereArg);
	}
    
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The row id is saved only when known, so onCreateView falls back to the arguments when it
		// is absent.
		if (mGiftRowId != null) {
			outState.putString("_id", mGiftRowId);
		}
	}	
    
	
	/**
	 * These ids let the single set of loader callbacks tell the four queries apart.
	 */
	private static final int ORDERGOODS_LOADER = 1;
	private static final int ACTION_LOADER = 2;
	private static final int GIFTLIST_LOADER = 3;
	private static final int DOCUMENT_LOADER = 4;
	
	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		// Only the order line loader starts here; every other loader needs ids that its result
		// provides.
		getLoaderManager().initLoader(ORDERGOODS_LOADER, null, this);
	}
		

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		switch (id) {
		case ORDERGOODS_LOADER:
			String[] projection = DbProvider.createdOrderGoodsProjection();
			String selection = OrderGoods.addPrefix("_id") + "=?";
			String [] selectionArg = {mGiftRowId};
			return new CursorLoader(getActivity(), OrderGoods.CONTENT_URI,
					projection, selection, selectionArg, null);
		case ACTION_LOADER:
			String [] projectionAction = {"*"};
			String selectionAction = "id=?";
			String [] selectionArgAction = {mActionId};
			return new CursorLoader(getActivity(), Action.CONTENT_URI,
					projectionAction, selectionAction, selectionArgAction, null);
		case GIFTLIST_LOADER:
			String [] projectionGiftList = DbProvider.createdGiftGoodsScaleProjection();
			String selectionGiftList = Gift.addPrefix("action_id") + "=?";
			String [] selectionArgGiftList = {mActionId};
			return new CursorLoader(getActivity(), Gift.CONTENT_URI,
					projectionGiftList, selectionGiftList, selectionArgGiftList, null);
		case DOCUMENT_LOADER:
			String [] projectionDocument = {"*"};
			String selectionDocument = "_id=?";
			String [] selectionArgDocument = {mDocumentRowId};
			return new CursorLoader(getActivity(), Order.CONTENT_URI,
					projectionDocument, selectionDocument, selectionArgDocument, null);
		}
		// An id outside the four cases yields a null loader.
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case ORDERGOODS_LOADER:
			if (cursor.moveToFirst()) {
				mGiftId = cursor.getString(cursor.getColumnIndex("goods_id"));
				mTextViewGiftName.setText(cursor.getString(cursor.getColumnIndex("goods_name")));
				mActionId = cursor.getString(cursor.getColumnIndex("action_id"));
				mScaleId = cursor.getString(cursor.getColumnIndex("scale_id"));
				mScaleName = cursor.getString(cursor.getColumnIndex("scale_name"));
				mDocumentRowId = cursor.getString(cursor.getColumnIndex("order_rowid"));
				mTextViewScale1.setText(mScaleName);
				mTextViewScale.setText(mScaleName);
				mTotalCount = cursor.getInt(cursor.getColumnIndex("count"));
				mTextViewTotalCount.setText("" + mTotalCount);
				// Both loaders read mDocumentRowId and mActionId assigned just above, so they can
				// start only once the line has loaded.
				getLoaderManager().initLoader(DOCUMENT_LOADER, null, this);
				getLoaderManager().initLoader(ACTION_LOADER, null, this);
			}
			break;
		case ACTION_LOADER:
			if (cursor.moveToFirst()) {
				mTextViewActionName.setText(cursor.getString(cursor.getColumnIndex("name")));
				int actionType = cursor.getInt(cursor.getColumnIndex("type"));
				int sameGiftFlag = cursor.getInt(cursor.getColumnIndex("same_gift_flag"));
				// For type 1 actions with the same gift the gift cannot be changed
				if (actionType == 1 && sameGiftFlag == 1){
					// In this case the stored total is shown as the action count and each action
					// yields exactly one gift. No gift list is loaded and mActionCount stays
					// unset.
					mTextViewActionCount.setText("" + mTotalCount);
					mTextViewGiftCount.setText("1");
					mLinearLayoutChangeGift.setVisibility(View.GONE);
					mTextViewChangeGift.setVisibility(View.GONE);
				} else {
					// The gift list is filtered by mActionId, which the line loader has already
					// set.
					getLoaderManager().initLoader(GIFTLIST_LOADER, null, this);
					mLinearLayoutChangeGift.setVisibility(View.VISIBLE);
					mTextViewChangeGift.setVisibility(View.VISIBLE);					
				}
			}
			break;
		case GIFTLIST_LOADER:
			// The cursor is swapped in before the scan, so the loop index i equals the spinner
			// position passed to setSelection.
			mGiftAdapter.swapCursor(cursor);
			if (cursor.moveToFirst()) {
				int i = 0;
				do {
					String id = cursor.getString(cursor.getColumnIndex("goods_id"));
					// If no row has the line's goods_id, the spinner keeps its default selection
					// and the counts are not updated.
					if (id.equals(mGiftId)) {
						mSpinnerGift.setSelection(i);
						mGiftCount = cursor.getInt(cursor.getColumnIndex("count"));
						// The action count comes from integer division of the stored total by the
						// per-action gift count. For example, 6 / 2 gives 3 and 7 / 2 gives 3. A
						// gift count of 0 would throw ArithmeticException.
						mActionCount = mTotalCount / mGiftCount;
						mTextViewActionCount.setText("" + mActionCount);
						mTextViewGiftCount.setText("" + mGiftCount);
						break;
					}
					i++;
				}
				while (cursor.moveToNext());
			}
			break;
		case DOCUMENT_LOADER:
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				// Status 1 makes the order read-only
				if (status == 1) {
					buttonOk.setVisibility(View.GONE);
					buttonDelete.setVisibility(View.GONE);
					mCheckBoxDelAllGift.setVisibility(View.GONE);
				} else {
					buttonOk.setVisibility(View.VISIBLE);
					buttonDelete.setVisibility(View.VISIBLE);
					mCheckBoxDelAllGift.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
    /**
     * Both callbacks are empty, so moving the spinner only changes its selection. Fields change
     * only through changeGift.
     */
    public class GiftSelectedListener implements AdapterView.OnItemSelectedListener {


    	@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				
			}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

    }

	private void changeGift() {
		// getSelectedItemPosition returns a negative position when the spinner has no items, and
		// then nothing changes.
		int position = mSpinnerGift.getSelectedItemPosition();		
		if (position >= 0) {
			Cursor cursor = (Cursor) mGiftAdapter.getItem(position);
			mGiftId = cursor.getString(cursor.getColumnIndex("goods_id"));
			mGiftCount = cursor.getInt(cursor.getColumnIndex("count"));
			// The total is rebuilt from the action count kept from loading. For example, 3 actions
			// with a new gift count of 4 give a total of 12, and saveGift writes that value.
			mTotalCount = mGiftCount * mActionCount;
			mTextViewTotalCount.setText("" + mTotalCount);
			mTextViewGiftCount.setText("" + mGiftCount);
			mTextViewGiftName.setText(cursor.getString(cursor.getColumnIndex(Goods.TABLE_NAME + "__name")));
			mScaleId = cursor.getString(cursor.getColumnIndex("scale_id"));
			mScaleName = cursor.getString(cursor.getColumnIndex(Scale.TABLE_NAME + "__name"));
			mTextViewScale.setText(mScaleName);
			mTextViewScale1.setText(mScaleName);
		}			
	}    
    
	protected String saveGift() {
		ContentValues lValues = new ContentValues();
		// Every value written comes from fields or views filled by the loaders or by changeGift.
		// The goods name is read back from its TextView.
		lValues.put("goods_id", mGiftId);
		lValues.put("goods_name", mTextViewGiftName.getText().toString());
		lValues.put("count", mTotalCount);
		lValues.put("scale_id", mScaleId);
		lValues.put("scale_name", mScaleName);
		
		ContentResolver contentResolver = getActivity().getContentResolver();
		String where =  "_id=?";
		String[] selectionArgs = {	mGiftRowId};
		contentResolver.update(OrderGoods.CONTENT_URI,
				lValues, where, selectionArgs);
		Log.i(TAG, "saveGift updated");
		// The returned row id is the same one that was passed to the update. The return value is
		// ignored in onCreateView.
		return mGiftRowId;
	}	    
	
	protected void callActionDescription() {
        Intent i = new Intent(getActivity(), ActionDescriptionActivity.class);
        // ActionDescriptionActivity receives the action id under the key "id". The value is null
        // if the line has not loaded yet.
        i.putExtra("id", mActionId);
        startActivity(i);
	}
	
	
	// Shows "name; count scale" in a single spinner item
	class GiftCursorAdapter extends SimpleCursorAdapter {
		/**
		 * The constructor arguments are copied into these fields because the overridden bindView
		 * reads the columns and views itself instead of relying on the default binding.
		 */
		private int[] mTo; 
		private String[] mFrom;
	     

		public GiftCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);	
			mTo = to;
			mFrom = from;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Only the first target id is used. The view is switched to multi-line so long
			// combined text wraps.
			TextView name = (TextView) view.findViewById(mTo[0]);
			name.setSingleLine(false);
			try {
				// Builds text such as "Pen; 2 pcs" from the name, count and scale columns in
				// order. If a column is missing or null, the exception stops binding, and the view
				// keeps whatever text was already set.
				String value = cursor.getString(cursor.getColumnIndex(mFrom[0])).toString();
				name.setText(value + "; ");
				value = cursor.getString(cursor.getColumnIndex(mFrom[1])).toString();
				name.append(value + " ");
				value = cursor.getString(cursor.getColumnIndex(mFrom[2])).toString();
				name.append(value);
				
			} catch (Exception e) {}		
						
		}				
	
	}
}
