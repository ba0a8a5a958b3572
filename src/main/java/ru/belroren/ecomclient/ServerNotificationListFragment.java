/*
 * Lists server notifications from the ServerNotification content provider, newest first. onCreate
 * builds a cursor adapter with no cursor. onStart asks EcommApplication to request notifications
 * and starts the loader, and the loader callbacks give each finished cursor to the adapter or
 * clear it on reset. The nested adapter binds the time, type and message columns and replaces the
 * numeric type with a label for type 1.
 */
package ru.belroren.ecomclient;

import android.content.Context;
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
import android.widget.TextView;

import ru.belroren.ecomclientdata.ServerNotification;

public class ServerNotificationListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{


    private static final int LIST_LOADER = 1;
    private static final String TAG ="ServerNotListFrag";
    private SimpleCursorAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.server_notification_view, container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] uiBindFrom = {"message_time", "type", "message" };
        int[] uiBindTo = {R.id.textViewNotificationDateTime, R.id.textViewNotificationType, R.id.textViewMessage};

        // Starts with a null cursor, so rows appear only after onLoadFinished swaps one in; the
        // observer flag lets the adapter react to content changes on its cursor.
        mAdapter = new CustomCursorAdapter(getActivity().getApplicationContext(),
                R.layout.server_notification_row,
                null,
                uiBindFrom,
                uiBindTo,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        );
        setListAdapter(mAdapter);

        this.setHasOptionsMenu(true);
    }



    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
        // The notification request goes out on every start. initLoader reuses an existing loader
        // with this id instead of creating a new one, so returning to the screen does not restart
        // the query.
        EcommApplication.getInstance().askForServerNotification();
        getLoaderManager().initLoader(LIST_LOADER, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LIST_LOADER:
                // All columns, no filter, sorted by create_time descending; any other id leaves
                // the loader null.
                String[] projection={"*"};
                String selection = null;
                String orderBy = "create_time desc";
                cursorLoader = new CursorLoader(this.getActivity(),
                        ServerNotification.CONTENT_URI, projection, selection,
                        null, orderBy);
                break;
            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LIST_LOADER:
                mAdapter.swapCursor(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LIST_LOADER:
                // Dropping the cursor on reset keeps the adapter from using one the loader is
                // about to close.
                mAdapter.swapCursor(null);
                break;
            default:
                break;
        }
    }

    class CustomCursorAdapter extends SimpleCursorAdapter {
        private int[] mTo;
        private String[] mFrom;

        public CustomCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            mTo = to;
            mFrom = from;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The base class first writes the raw column values, including the numeric type. Only
            // type 1 is then replaced by the payment label; other types keep the number.
            super.bindView(view, context, cursor);

            TextView textType = (TextView) view.findViewById(R.id.textViewNotificationType);
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            if (type == 1) {
                textType.setText(R.string.type_payment);
            }
        }
    }
}
