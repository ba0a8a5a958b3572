/*
 * Shows the details of one promotion action. The data is read through a CursorLoader from the
 * Action content URI and filtered by the id taken from the fragment's arguments or from saved
 * state. onCreateView resolves the id and caches the text views. onStart then starts the loader:
 * onCreateLoader builds the id=? query and onLoadFinished copies the first matching row into the
 * cached views. The row's type decides whether the sum, count and gift fields are shown, and a
 * close button finishes the hosting activity.
 */
package ru.belroren.ecomclient;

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

import ru.belroren.ecomclientdata.Action;

public class ActionDescriptionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "ActionDescriptionFragment";

    private String mActionId = null;

    /**
     * Loader id within this fragment's LoaderManager. Both onCreateLoader and onLoadFinished
     * switch on it, and any other id gets no loader.
     */
    private final static int ACTION_LOADER = 1;

    private TextView mTextViewActionSum;
    private TextView mTextViewActionDeliveryDate;
    private TextView mTextViewActionComment;
    private TextView mTextViewActionName;
    private TextView mTextViewActionDescription;
    private TextView mTextViewActionDateBegin;
    private TextView mTextViewActionDateEnd;

    private TextView mTextViewActionId;
    private TextView mTextViewActionType;

    private TextView mTextViewActionCount;
    private TextView mTextViewSumCaption;
    private TextView mTextViewCountCaption;
    private TextView mTextViewActionSameGift;
    private TextView mTextViewGift;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        // After recreation the id comes from saved state. Otherwise getArguments must be non-null,
        // as the pager adapter ensures, or this line throws a NullPointerException.
        if (savedInstanceState != null) {
            mActionId = savedInstanceState.getString("id");
        } else {
            mActionId = this.getArguments().getString("id");
        }

        final View v = inflater.inflate(R.layout.action_info, container, false);

        mTextViewActionName = (TextView) v.findViewById(R.id.text_action_name);
        mTextViewActionDateBegin = (TextView) v.findViewById(R.id.text_action_date_begin);
        mTextViewActionDateEnd = (TextView) v.findViewById(R.id.text_action_date_end);
        mTextViewActionId = (TextView) v.findViewById(R.id.text_action_id);
        mTextViewActionType = (TextView) v.findViewById(R.id.text_action_type);
        mTextViewActionDescription = (TextView) v.findViewById(R.id.text_action_description);
        mTextViewActionCount = (TextView) v.findViewById(R.id.text_action_count);
        mTextViewActionSameGift = (TextView) v.findViewById(R.id.text_action_same_gift);
        mTextViewActionSum = (TextView) v.findViewById(R.id.text_action_sum);
        mTextViewCountCaption = (TextView) v.findViewById((R.id.text_action_count_caption));
        mTextViewGift = (TextView)v.findViewById(R.id.text_action_gift);
        mTextViewSumCaption = (TextView)v.findViewById(R.id.text_action_sum_caption);

        Button buttonClose = (Button) v.findViewById(R.id.buttonDocumentClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing finishes the whole activity, so all sibling pages close with it.
                getActivity().finish();
            }
        });
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActionId != null) {
            outState.putString("id", mActionId);
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();

        // initLoader reuses an existing loader with this id instead of querying again. The views
        // cached in onCreateView, which runs before onStart, are ready for onLoadFinished to fill.
        getLoaderManager().initLoader(ACTION_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        String[] projection;
        String selection;
        String[] arg;
        String sortBy;
        switch (id) {
            case ACTION_LOADER:
                // Every column is requested, and the id is bound as a selection argument rather
                // than pasted into the SQL text.
                projection = new String[]{"*"};
                selection = "id=?";
                arg = new String[]{mActionId};
                sortBy = null;
                cursorLoader = new CursorLoader(getActivity(), Action.CONTENT_URI,
                        projection, selection, arg, sortBy);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case ACTION_LOADER:
                // Only the first matching row is shown. An empty cursor leaves the views as they
                // were inflated.
                if (cursor.moveToFirst()) {
                    mTextViewActionName.setText(cursor.getString(cursor.getColumnIndex("name")));
                    mTextViewActionDateBegin.setText(cursor.getString(cursor.getColumnIndex("begin_time")));
                    mTextViewActionDateEnd.setText(cursor.getString(cursor.getColumnIndex("end_time")));
                    mTextViewActionDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
                    mTextViewActionId.setText(cursor.getString(cursor.getColumnIndex("id")));
                    // Only the value 1 counts as the same-gift flag. Any other value, including 0,
                    // selects the goods_from_list text.
                    int same_gift_flag_int = cursor.getInt(cursor.getColumnIndex("same_gift_flag"));
                    boolean same_gift_flag = false;
                    if (same_gift_flag_int == 1) same_gift_flag = true;
                    int type = cursor.getInt(cursor.getColumnIndex("type"));

                    // For example, a row with type 1 and same_gift_flag 1 shows its sum, count and
                    // gift fields with the same_goods text. Any other type hides those fields and
                    // shows the list type label.
                    if (type == 1) {
                        mTextViewActionType.setText(R.string.action_type_template);
                        mTextViewActionSum.setVisibility(View.VISIBLE);
                        mTextViewActionCount.setVisibility(View.VISIBLE);
                        mTextViewSumCaption.setVisibility(View.VISIBLE);
                        mTextViewCountCaption.setVisibility(View.VISIBLE);
                        mTextViewActionSum.setText(cursor.getString(cursor.getColumnIndex("sum")));
                        mTextViewActionCount.setText(cursor.getString(cursor.getColumnIndex("count")));
                        mTextViewActionSameGift.setVisibility(View.VISIBLE);
                        mTextViewGift.setVisibility(View.VISIBLE);
                        if (same_gift_flag) {
                            mTextViewActionSameGift.setText(R.string.same_goods);
                        } else {
                            mTextViewActionSameGift.setText(R.string.goods_from_list);
                        }
                    } else {
                        mTextViewActionSameGift.setVisibility(View.GONE);
                        mTextViewGift.setVisibility(View.GONE);
                        mTextViewActionType.setText(R.string.action_type_list);
                        mTextViewActionSum.setVisibility(View.GONE);
                        mTextViewActionCount.setVisibility(View.GONE);
                        mTextViewSumCaption.setVisibility(View.GONE);
                        mTextViewCountCaption.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * The fragment copies the row into views and keeps no reference to the cursor, so there is
     * nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Formats epoch milliseconds as day.month.year in the default time zone. For example, 0 gives
     * 01.01.1970 under UTC. A new formatter is made on each call.
     */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        Date time = new Date();
        time.setTime(milliSeconds);
        return formatter.format(time);
    }

}
