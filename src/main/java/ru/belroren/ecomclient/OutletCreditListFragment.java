/*
 * Lists the credit rows (description and sum) of the outlet in EcommApplication.mOutletId, loaded
 * from the credit content URI through a cursor loader. The adapter is made in onCreate with no
 * cursor, the views in onCreateView, and the loader starts in onStart. While a query is being
 * created the progress bar shows and the empty text hides; both flip back when data arrives or the
 * loader resets.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.belroren.ecomclientdata.Credit;

public class OutletCreditListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "OutletCreditListFrag";
	
	/**
	 * Loader ids are scoped to this fragment's loader manager, so 2 only has to be unique here.
	 */
	private static final int LIST_LOADER = 2;
	private SimpleCursorAdapter mAdapter;
	private ProgressBar mProgress;
	private TextView mTextEmpty;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    String[] uiBindFrom = { "description", "sum" };
		mAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.credit_row,
				null, uiBindFrom, new int[] { R.id.textViewCreditDescription, R.id.textViewCreditSum },
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		setListAdapter(mAdapter);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.outlet_credit_list_view, container, false);
    	mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mTextEmpty = (TextView) v.findViewById(R.id.text);
    	return v;
    }

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		getLoaderManager().initLoader(LIST_LOADER, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader;
		switch (id) {
		case LIST_LOADER:
			// This toggle runs only when a new loader is created; when initLoader reuses an
			// existing loader, onCreateLoader is skipped and the progress bar is left as it is.
			mProgress.setVisibility(View.VISIBLE);
			mTextEmpty.setVisibility(View.GONE);	
			String[] projection = new String[] { "*" };
			String selection = Credit.addPrefix("outlet_id") + "=?";
			// The outlet comes from the application-wide field rather than from fragment
			// arguments.
			String[] selectionArg = new String[] { EcommApplication.mOutletId };
			loader = new CursorLoader(getActivity(), Credit.CONTENT_URI, projection, selection, selectionArg, null);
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
		case LIST_LOADER:
			mProgress.setVisibility(View.GONE);
			mTextEmpty.setVisibility(View.VISIBLE);
			// swapCursor does not close the previous cursor; the loader owns and closes its
			// cursors.
			mAdapter.swapCursor(cursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case LIST_LOADER:
			mProgress.setVisibility(View.GONE);
			mTextEmpty.setVisibility(View.VISIBLE);
			// The cursor is detached before the loader closes it, so the list never reads a closed
			// cursor.
			mAdapter.swapCursor(null);
			break;
		}
	}
}
