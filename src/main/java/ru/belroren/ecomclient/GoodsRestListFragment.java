/*
 * Lists the stock rests of one goods item by storage. A CursorLoader queries Rest rows filtered by
 * goods_id, using DbProvider's projection, which also brings in the storage name. A
 * SimpleCursorAdapter maps count and storage name onto each rest_row. The adapter is built in
 * onCreate without a cursor and the loader starts in onStart. The cursor is swapped in when
 * loading finishes and swapped out on reset.
 */
package ru.belroren.ecomclient;

import android.database.Cursor;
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

import ru.belroren.ecomclientdata.Rest;
import ru.belroren.ecomclientdata.Storage;

public class GoodsRestListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "GoodsRestListFragment";

	private final static int LIST_LOADER = 1;
	private String mGoodsId = null;
	private SimpleCursorAdapter mAdapter;


    public GoodsRestListFragment() {}    

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		if(savedInstanceState!=null) {
			mGoodsId = savedInstanceState.getString("goods_id");
		} else {
			mGoodsId = getArguments().getString("goods_id");
		}
        View v = inflater.inflate(R.layout.goods_rest_view, container, false);

        return v;
    }



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These names must match columns produced by createdRestStorageProjection. The arrays pair
		// by index: count goes to textViewRest and the storage name to textViewStorage.
		String[] uiBindFrom = { "count", Storage.TABLE_NAME + "__name" };
        int[] uiBindTo = { R.id.textViewRest, R.id.textViewStorage };

        // Built with a null cursor, so the list stays empty until onLoadFinished swaps one in.
        mAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.rest_row, null, uiBindFrom, uiBindTo, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        
        setListAdapter(mAdapter);

	}

	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		
		// Starts or reconnects to the loader; onCreateLoader runs only if none exists under
		// LIST_LOADER.
		getLoaderManager().initLoader(LIST_LOADER, null, this);

	}

	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mGoodsId!=null) {
			outState.putString("goods_id", mGoodsId);
		}
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl = null;
		switch(id) {
		case LIST_LOADER: {
				String [] projection = DbProvider.createdRestStorageProjection();
				String selection = Rest.addPrefix("goods_id") + "=?";
				String [] selectionArg = { mGoodsId };
				cl = new CursorLoader(getActivity(), Rest.CONTENT_URI, projection, selection, selectionArg, null);
			}
		}
		
		return cl;
	}
	
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId()) {
		case LIST_LOADER: {
				// swapCursor leaves the previous cursor open because the loader owns and closes
				// it.
				mAdapter.swapCursor(cursor);
			}
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch(loader.getId()) {
		case LIST_LOADER: {
			// Clear the Cursor we were using with another call to the provider.
			mAdapter.swapCursor(null);
			}
		}
	}	
	
}
