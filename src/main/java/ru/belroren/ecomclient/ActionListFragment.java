/*
 * Lists the promotion actions in effect today and opens ActionDescriptionActivity for a tapped
 * one. onCreate creates a SimpleCursorAdapter without a cursor. A CursorLoader started in onStart
 * fills it with actions whose begin and end dates enclose today's date. A tap passes the row's id
 * column as the "id" extra.
 */
package ru.belroren.ecomclient;

import android.content.Intent;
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
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.belroren.ecomclientdata.Action;

public class ActionListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ActionListFragment";
    private static final int LIST_LOADER = 1;
    private SimpleCursorAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.action_view, container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String [] uiBindFrom = { "name", "begin_time", "end_time" };
        mAdapter = new SimpleCursorAdapter(
                getActivity().getApplicationContext(), R.layout.action_row, null, uiBindFrom,
                new int[] { R.id.textViewActionName, R.id.textViewActionBegin, R.id.textViewActionEnd }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
        getLoaderManager().initLoader(LIST_LOADER, null, this);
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
                projection = new String[]{"*"};
                // Both bounds compare against today's date as a yyyy-MM-dd string and include
                // their ends, so an action beginning or ending today is listed.
                selection = "begin_time<=? AND end_time>=?";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The date is fixed when the loader is created. Because initLoader reuses the
                // loader, the list keeps that day's filter until the loader is recreated.
                String dateNow = sdf.format(Calendar.getInstance().getTime());
                selectionArg = new String[]{dateNow, dateNow};
                cursorLoader = new CursorLoader(getActivity(), Action.CONTENT_URI,
                        projection, selection, selectionArg, sortOrder);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LIST_LOADER:
                // The loader owns the delivered cursor, so swapCursor is used to avoid closing the
                // previous one.
                mAdapter.swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LIST_LOADER:
                // Clears the adapter's reference before the loader closes the cursor.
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
        // Passes the action's own id column rather than the list row id, because that is what
        // ActionDescriptionActivity reads from its extras.
        String actionID = cursor.getString(cursor.getColumnIndex("id"));
        cursor.getString(cursor.getColumnIndex("name"));
        Intent intent = new Intent(getActivity(), ActionDescriptionActivity.class);
        intent.putExtra("id", actionID);
        startActivity(intent);
    }
}
