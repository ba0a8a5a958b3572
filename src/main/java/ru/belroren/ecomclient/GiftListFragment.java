/*
 * Lists the gift goods of one action. The action id comes from the arguments or saved state, and a
 * single cursor loader started in onStart queries the gift table for that action. The resulting
 * name, count and scale name columns are fed into a list adapter that starts empty, gets the
 * cursor when loading finishes, and releases it on reset.
 */
package ru.belroren.ecomclient;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.belroren.ecomclientdata.Gift;
import ru.belroren.ecomclientdata.Goods;
import ru.belroren.ecomclientdata.Scale;

public class GiftListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "GiftListFragment";
    private static final int LIST_LOADER = 1;
    private SimpleCursorAdapter mAdapter;
    private String mActionId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments; the "id" key is written back in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mActionId = savedInstanceState.getString("id");
        } else {
            mActionId = getArguments().getString("id");
        }
        View v = inflater.inflate(R.layout.action_goods_view, container, false);

        return v;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goods name and scale name are read through columns prefixed with their table names;
        // these three columns map in order to the row's three text views.
        final String[] ui_bind_from = {Goods.TABLE_NAME + "__name", "count", Scale.TABLE_NAME + "__name"};
        // The adapter is created in onCreate with no cursor and is attached as the list adapter
        // before any data arrives.
        mAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(),
                R.layout.action_goods_row, null, ui_bind_from,
                new int[]{R.id.textViewGoodsName, R.id.textViewGoodsCount, R.id.textViewGoodsScale}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(mAdapter);
    }
    public void onStart (){
        Log.i(TAG, "onStart");
        super.onStart();
        // initLoader reuses the loader on later starts, so returning to this fragment does not
        // create a second query.
        getLoaderManager().initLoader(LIST_LOADER, null, this);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActionId != null) {
            outState.putString("id", mActionId);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LIST_LOADER :
                final String[] projection = DbProvider.createdGiftGoodsScaleProjection();
                // Selects only the gift rows whose prefixed action_id equals mActionId.
                final String selection = Gift.addPrefix("action_id") + "=?";
                final String[] selectionArg = {mActionId};
                loader = new CursorLoader(getActivity(), Gift.CONTENT_URI,
                        projection,
                        selection,
                        selectionArg,
                        null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor iCursor) {
        switch (loader.getId()) {
            case LIST_LOADER:
                mAdapter.swapCursor(iCursor);
                break;
        }
    }

    @Override
    public void onLoaderReset (Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LIST_LOADER:
                // Removing the cursor on reset stops the adapter from reading a cursor the loader
                // is releasing.
                mAdapter.swapCursor(null);
                break;
        }
    }
}
