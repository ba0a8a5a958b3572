/*
 * Lists the goods that belong to one promotion action and opens a goods detail screen for the
 * tapped row. onCreateView takes the action id from the arguments or from saved state. onCreate
 * builds a SimpleCursorAdapter with no cursor yet. The loader started in onStart queries
 * ActionGoods with a projection from DbProvider and swaps the result into the adapter. A tap finds
 * or creates the current open order and passes its id, together with the goods id, to
 * GoodsInfoActivity.
 */
package ru.belroren.ecomclient;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Calendar;

import ru.belroren.ecomclientdata.ActionGoods;
import ru.belroren.ecomclientdata.Discount;
import ru.belroren.ecomclientdata.Goods;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.Scale;

public class ActionGoodsListFragment extends ListFragment  implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ActionGoodsListFragment";
    private static final int LIST_LOADER = 1;
    private SimpleCursorAdapter mAdapter;

    private String mActionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mActionId = savedInstanceState.getString("id");
        } else {
            mActionId = this.getArguments().getString("id");
        }
        final View v = inflater.inflate(R.layout.action_goods_view, container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These names must match column aliases in the DbProvider projection, or the adapter fails
        // to bind. They map in order onto the three text views of each row.
        String [] uiBindFrom = { Goods.TABLE_NAME + "__name", "count", Scale.TABLE_NAME + "__name" };
        // The cursor starts null and arrives through the loader.
        mAdapter = new SimpleCursorAdapter(
                getActivity().getApplicationContext(), R.layout.action_goods_row, null, uiBindFrom,
                new int[] { R.id.textViewGoodsName, R.id.textViewGoodsCount, R.id.textViewGoodsScale }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
        // The query runs once for this loader id and is reused when the fragment starts again.
        getLoaderManager().initLoader(LIST_LOADER, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActionId != null) {
            outState.putString("id", mActionId);
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        String[] projection;
        String selection;
        String[] selectionArg;
        String sortOrder = null;
        switch (id) {
            case LIST_LOADER:
                projection = DbProvider.createdActionGoodsActionScaleProjection();
                // The action_id column goes through ActionGoods.addPrefix, the same prefixed
                // naming the projection uses, and the id is bound as an argument.
                selection = ActionGoods.addPrefix("action_id")+"=?";
                selectionArg = new String[]{mActionId};
                cursorLoader = new CursorLoader(getActivity(), ActionGoods.CONTENT_URI,
                        projection, selection, selectionArg, sortOrder);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LIST_LOADER:
                // swapCursor does not close the old cursor, because the loader owns and closes the
                // cursors it delivers.
                mAdapter.swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LIST_LOADER:
                // Drops the adapter's reference before the loader closes the cursor.
                mAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) l.getAdapter();
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        // goods_id must be present in the DbProvider projection for this lookup to succeed.
        String goodsId = cursor.getString(cursor.getColumnIndex("goods_id"));
        // The order id is found or created with synchronous provider calls before the detail
        // screen is started.
        String documentRowid = getDocumentRowId();
        Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
        intent.putExtra("_id", documentRowid);
        intent.putExtra("document_type", 1);
        intent.putExtra("goods_id", goodsId);
        startActivity(intent);
    }

    // Returns the id of the latest open order of the current provider, creating a new order if there is none.
    private String getDocumentRowId() {
        ContentResolver cr = getActivity().getContentResolver();
        String[] projection = {"*"};
        // The selection matches status 0 for this login, and sorting by _id descending makes
        // moveToFirst pick the highest _id.
        String selection = "status=? AND provider=?";
        String[] arg = {"0", EcommApplication.LOGIN};
        String sortBy = "_id desc";
        String orderId;

        Cursor cursor = cr.query(Order.CONTENT_URI, projection, selection, arg, sortBy);
        if (cursor.moveToFirst()) {
            orderId = cursor.getString(cursor.getColumnIndex("_id"));
            // In-bag marks are reset and then set again for the found order. In the new-order
            // branch they are only cleared.
            EcommApplication.getInstance().clearGoodsInBagMarks();
            EcommApplication.getInstance().setAllGoodsInBagMarks(orderId);
        } else {
            EcommApplication.getInstance().clearGoodsInBagMarks();
            ContentValues lValues = new ContentValues();
            lValues.put("name", EcommApplication.getCurrDateTimeISO());
            Calendar c = Calendar.getInstance();
            long curTimeMillis = c.getTimeInMillis();
            // The delivery date is now plus PREF_DELIVERY_SHIFT whole days. For example, a shift
            // of 2 adds 2 × 86,400,000 = 172,800,000 ms. dayMillis fits in an int, and the product
            // is computed as a long.
            long deliveryShiftDays = EcommApplication.PREF_DELIVERY_SHIFT;
            long dayMillis = 1000*60*60*24;
            long newTimeMillis = curTimeMillis + deliveryShiftDays*dayMillis;
            lValues.put("delivery_date", newTimeMillis);
            lValues.put("datetime", curTimeMillis);


            // Only the first discount row is used, and its cursor is closed here. With no row, the
            // discount fields are left out of the insert.
            Cursor cursorDiscount = getDiscount();
            if (cursorDiscount!=null) {
                if (cursorDiscount.moveToFirst()) {
                    lValues.put("discount_type", cursorDiscount.getString(cursorDiscount.getColumnIndex("type")));
                    lValues.put("discount_id", cursorDiscount.getString(cursorDiscount.getColumnIndex("id")));
                }
                cursorDiscount.close();
            }
            lValues.put("outlet_id", EcommApplication.mOutletId);
            lValues.put("outlet_name", EcommApplication.mOutletName);
            lValues.put("customer_id", EcommApplication.mCustomerId);
            lValues.put("contract_id", EcommApplication.mContractId);
            lValues.put("price_type_id", EcommApplication.mPriceTypeId);
            lValues.put("organization_id", EcommApplication.mOrganizationId);
            lValues.put("comment", "");
            lValues.put("provider", EcommApplication.LOGIN);
            Uri newUri = cr.insert(Order.CONTENT_URI, lValues);
            orderId = newUri.getPathSegments().get(1);
        }
        // The order cursor is closed in both branches before the id is returned.
        cursor.close();
        return orderId;
    }

    private Cursor getDiscount() {
        ContentResolver cr = getActivity().getContentResolver();
        String[] projection = {"*"};
        // Returns all discount rows unfiltered. The caller reads the first row and closes the
        // cursor.
        Cursor cursorDiscount = cr.query(Discount.CONTENT_URI, projection, null, null, null);
        return cursorDiscount;
    }
}
