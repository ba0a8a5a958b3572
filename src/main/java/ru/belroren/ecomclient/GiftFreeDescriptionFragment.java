/*
 * Edits one free gift line of an order. The order row is loaded first, then the code looks for a
 * gift line for the given goods in that order. If one exists, the form is filled from that line;
 * if not, it is filled from the goods record so a new line can be inserted. The loaders run as a
 * chain started in onStart: the order supplies the price type and status, the gift query picks
 * edit or add mode, and both branches then load the goods' scales for the spinner. A digit keypad
 * builds the count, and the OK and delete buttons write to the order goods table through the
 * content resolver.
 */
package ru.belroren.ecomclient;

import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ru.belroren.ecomclientdata.Goods;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.OrderGoods;
import ru.belroren.ecomclientdata.Scale;

public class GiftFreeDescriptionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "GiftDescriptionFragment";
    /**
     * The four loader ids must stay distinct because they share this fragment's LoaderManager;
     * onCreateLoader and onLoadFinished both switch on them, and the values need not be in
     * sequence.
     */
    private static final int ORDERGOODS_GIFT_LOADER = 1;
    private static final int GOODS_LOADER = 2;
    private static final int SCALE_LOADER = 5;
    private static final int DOCUMENT_LOADER = 4;

    protected EditText mCountText;
    protected Spinner mSpinnerGift;
    protected Spinner mSpinnerScale;
    private Button buttonOk;
    private Button buttonDelete;
    private CheckBox mCheckBoxDelAllGift;
    /**
     * Goods, order row and host marker come from arguments or saved state; the price type comes
     * from the order cursor and is needed before the goods query can run.
     */
    private String mGoodsId;
    private String mPriceTypeId;
    private String mCustomerId;
    private String mDocumentRowId;
    /**
     * Current unit of the gift. It is first set from the gift line or the goods row, then replaced
     * whenever the scale spinner selects a row; saveGift and addGift write these three values as
     * they stand at that moment.
     */
    private String mScaleId;
    private String mScaleName;
    private double mMultiplier;

    /**
     * True until a keypad key is pressed after the view is built or cleared. While true, the next
     * key replaces the count instead of appending, so a loaded count of "1" followed by key 5
     * becomes "5", not "15".
     */
    protected boolean mFirstAddFlag = true;
    protected SimpleCursorAdapter mGiftAdapter;
    private SimpleCursorAdapter mScaleAdapter;
    /**
     * _id of the existing gift line, set only when the gift query finds one; saveGift and
     * deleteGift use it as their where argument.
     */
    private String mGiftRowId = null;
    /**
     * Picks insert over update on OK; it is true only after the gift query returns no line for
     * this goods in this order.
     */
    private boolean mAddGiftFlag = false;
    private TextView mTextViewGiftName;
    /**
     * False when the order's status is 1, which hides the editing buttons; true for any other
     * status.
     */
    private boolean mBagFlag;
    /**
     * When non-zero, the OK and delete buttons finish the host activity after writing.
     */
    private int mActivity = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Saved state takes precedence over the arguments; the keys read here match those written
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            mGoodsId = savedInstanceState.getString("goods_id");
            mActivity = savedInstanceState.getInt("activity");
            mDocumentRowId = savedInstanceState.getString("document_rowid");
        } else {
            mGoodsId = getArguments().getString("goods_id");
            mActivity = getArguments().getInt("activity");
            mDocumentRowId = getArguments().getString("document_rowid");
        }
        View v = inflater.inflate(R.layout.gift_free_description, container, false);
        mTextViewGiftName = (TextView)v.findViewById(R.id.text_gift_name);
        mCheckBoxDelAllGift = (CheckBox)v.findViewById(R.id.checkBoxDelAllGift);

        mCountText = (EditText)v.findViewById(R.id.text_good_count);
        mSpinnerScale = (Spinner)v.findViewById(R.id.spinnerScales);
        // The scale adapter starts without a cursor; SCALE_LOADER swaps one in, and each spinner
        // row shows the cursor's "name" column.
        mScaleAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, new String[]{ "name" }, new int[]{android.R.id.text1}, 0);
        mScaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerScale.setAdapter(mScaleAdapter);
        mSpinnerScale.setOnItemSelectedListener(new ScaleSelectedListener());
         buttonOk = (Button) v.findViewById(R.id.buttonGiftOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty count is rejected, with a toast and no write; any other text, such
                // as "0." or "0", is stored as entered.
                if (mCountText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.error_format, Toast.LENGTH_SHORT).show();
                } else {
                    // Add mode inserts a new gift line; otherwise the line found by the gift query
                    // is updated through its _id.
                    if (mAddGiftFlag) {
                        addGift();
                    } else {
                        saveGift();
                    }
                    if (mActivity != 0) {
                        getActivity().finish();
                    }
                }
            }
        });
        buttonDelete = (Button) v.findViewById(R.id.buttonGiftCancel);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the box checked, every gift line of the order is removed regardless of
                // goods; otherwise only the line shown here is removed.
                if (mCheckBoxDelAllGift.isChecked()) {
                    deleteAllGift();
                } else  {
                    deleteGift();
                }
                if (mActivity != 0) {
                    getActivity().finish();
                }
            }
        });

        Button oneButton = (Button) v.findViewById(R.id.button_one);
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every digit key follows the same rule: the first press after load or clear
                // replaces the text, and later presses append, so 1 then 2 gives "12".
                if (mFirstAddFlag) {
                    mCountText.setText("1");
                } else {
                    mCountText.append("1");
                }
                mFirstAddFlag = false;
            }
        });
        Button twoButton = (Button) v.findViewById(R.id.button_two);
        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFirstAddFlag) {
                    mCountText.setText("2");
                } else {
                    mCountText.append("2");
                }
                mFirstAddFlag = false;
            }
        });
        Button threeButton = (Button) v.findViewById(R.id.button_three);
        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFirstAddFlag) {
                    mCountText.setText("3");
                } else {
                    mCountText.append("3");
                }
                mFirstAddFlag = false;
            }
        });
        Button fourButton = (Button) v.findViewById(R.id.button_four);
        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFirstAddFlag) {
                    mCountText.setText("4");
                } else {
                    mCountText.append("4");
                }
                mFirstAddFlag = false;
            }
        });
        Button fiveButton = (Button) v.findViewById(R.id.button_five);
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFirstAddFlag) {
                    mCountText.setText("5");
                } else {
                    mCountText.append("5");
                }
                mFirstAddFlag = false;
            }
        });
        Button sixButton = (Button) v.findViewById(R.id.button_six);
        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFirstAddFlag) {
                    mCountText.setText("6");
                } else {
                    mCountText.append("6");
                }
                mFirstAddFlag = false;
            }
        });
        Button sevenButton = (Button) v.findViewById(R.id.button_seven);
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFirstAddFlag) {
                    mCountText.setText("7");
                } else {
                    mCountText.append("7");
                }
                mFirstAddFlag = false;
            }
        });
        Button eightButton = (Button) v.findViewById(R.id.button_eight);
        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFirstAddFlag) {
                    mCountText.setText("8");
                } else {
                    mCountText.append("8");
                }
                mFirstAddFlag = false;
            }
        });
        Button nineButton = (Button) v.findViewById(R.id.button_nine);
        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFirstAddFlag) {
                    mCountText.setText("9");
                } else {
                    mCountText.append("9");
                }
                mFirstAddFlag = false;
            }
        });
        Button zeroButton = (Button) v.findViewById(R.id.button_zero);
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero is not appended when the text is exactly "0", so repeated presses on a
                // fresh count stay at "0" instead of "00"; "10" still becomes "100".
                if (mFirstAddFlag) {
                    mCountText.setText("0");
                } else if(!mCountText.getText().toString().equals("0")){
                    mCountText.append("0");
                }
                mFirstAddFlag = false;
            }
        });
        Button commaButton = (Button) v.findViewById(R.id.button_comma);
        commaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This key inserts a dot, once per count. On the first press it gives "0." so the
                // count never starts with a separator.
                if (mFirstAddFlag) {
                    mCountText.setText("0.");
                } else if (!mCountText.getText().toString().contains(".")) {
                    mCountText.append(".");
                }
                mFirstAddFlag = false;
            }
        });
        Button clearButton = (Button) v.findViewById(R.id.button_number_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing also re-arms the replace-on-first-press rule, so the next key starts a
                // new number.
                mCountText.setText("");
                mFirstAddFlag = true;
            }
        });

        return v;
    }

    /**
     * The delete button is only visible after an existing gift line was found, so when this runs
     * from that button mGiftRowId holds that line's _id.
     */
    protected void deleteGift() {
        String where = "_id = ?";
        String[] whereArg = {mGiftRowId};
        getActivity().getContentResolver().delete(OrderGoods.CONTENT_URI, where, whereArg);
    }
    /**
     * Removes all rows of this order that have gift_flag 1, for every goods id and whether or not
     * they carry an action id.
     */
    protected void deleteAllGift() {
        String where = "order_rowid = ? AND gift_flag=1";
        String[] whereArg = {mDocumentRowId};
        getActivity().getContentResolver().delete(OrderGoods.CONTENT_URI, where, whereArg);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null ids are left out; on restore, getString then returns null for them. The host marker
        // is always written.
        if (mGoodsId != null) {
            outState.putString("goods_id", mGoodsId);
        }
        if (mDocumentRowId != null) {
            outState.putString("document_rowid", mDocumentRowId);
        }
        outState.putInt("activity", mActivity);
}

    public void onStart (){
        Log.i(TAG, "onStart");
        super.onStart();
        // Starts the loader chain. initLoader reuses an existing loader with this id, so a later
        // onStart gets the cached order cursor instead of creating a second loader.
        getLoaderManager().initLoader(DOCUMENT_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader loader = null;
        switch (i) {
            case ORDERGOODS_GIFT_LOADER :
                String[] projection = DbProvider.createdOrderGoodsProjection();
                // Matches only this goods' gift lines in this order whose action_id is empty, so
                // gift lines tied to an action are not picked up for editing here.
                String selection = "order_rowid=? AND goods_id=? AND gift_flag=1 AND action_id =''";
                String[] selectionArgs = {mDocumentRowId, mGoodsId};
                loader = new CursorLoader(getActivity(), OrderGoods.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);
                break;
            case GOODS_LOADER :
                projection = DbProvider.createdGoodsScalePriceRestProjection();
                // Uses mPriceTypeId from the order cursor, which is why this loader is started
                // only from the gift-query branch that runs after DOCUMENT_LOADER has finished.
                selection = Goods.addPrefix("goods_id") + "=? AND price_type_id=?";
                selectionArgs = new String[]{mGoodsId, mPriceTypeId};
                loader = new CursorLoader(getActivity(), Goods.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);
                break;
            case DOCUMENT_LOADER:
                projection = new String[]{"*"};
                selection = "_id=?";
                // Fetches the whole order row by its row id; its columns set the price type,
                // customer and status.
                selectionArgs = new String[]{mDocumentRowId};
                loader = new CursorLoader(getActivity(), Order.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);
                break;
            case SCALE_LOADER:
                projection = new String[]{"*"};
                selection =  "goods_id=?";
                // All scale rows for this goods; the spinner lists them in cursor order.
                selectionArgs = new String[]{mGoodsId};
                loader = new CursorLoader(getActivity(), Scale.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case GOODS_LOADER :
                // Add-mode defaults: the goods name and its default scale come from the goods
                // cursor, where scale columns carry the scale table name and "__" as a prefix; the
                // count starts at "1".
                if (cursor.moveToFirst()) {
                    mTextViewGiftName.setText(cursor.getString(cursor.getColumnIndex("name")));
                    mScaleId = cursor.getString(cursor.getColumnIndex("default_scale_id"));
                    mScaleName = cursor.getString(cursor.getColumnIndex(Scale.TABLE_NAME + "__name"));
                    // The multiplier is read only when the column is not null; otherwise
                    // mMultiplier keeps its previous value, which is 0.0 on a new fragment.
                    if (cursor.getString(cursor.getColumnIndex(Scale.TABLE_NAME + "__multiplier")) != null) {
                        mMultiplier = cursor.getDouble(cursor.getColumnIndex(Scale.TABLE_NAME + "__multiplier"));
                    }
                    mCountText.setText("1");
                    // Scales are loaded after mScaleId is set, so the spinner can be placed on the
                    // matching row.
                    getLoaderManager().initLoader(SCALE_LOADER, null, this);
                }
                break;
            case DOCUMENT_LOADER:
                if (cursor.moveToFirst()) {
                    mPriceTypeId = cursor.getString(cursor.getColumnIndex("price_type_id"));
                    mCustomerId = cursor.getString(cursor.getColumnIndex("customer_id"));
                    // Status 1 makes the form view-only; every other status allows editing.
                    if (cursor.getInt(cursor.getColumnIndex("status")) == 1){
                        mBagFlag = false;
                    } else {
                        mBagFlag = true;
                    }
                    // The gift query starts only when the order row exists; with no matching
                    // order, the chain stops here and the form stays unfilled.
                    getLoaderManager().initLoader(ORDERGOODS_GIFT_LOADER, null, this);
                }
                break;
            case ORDERGOODS_GIFT_LOADER:
                // An existing gift line fills the form, including its stored count, and switches
                // to edit mode.
                if (cursor.moveToFirst()) {
                    mTextViewGiftName.setText(cursor.getString(cursor.getColumnIndex("goods_name")));
                    mScaleId = cursor.getString(cursor.getColumnIndex("scale_id"));
                    mScaleName = cursor.getString(cursor.getColumnIndex("scale_name"));
                    mMultiplier = cursor.getDouble(cursor.getColumnIndex("multiplier"));
                    mCountText.setText(cursor.getString(cursor.getColumnIndex("count")));
                    mGiftRowId = cursor.getString(cursor.getColumnIndex("_id"));
                    getLoaderManager().initLoader(SCALE_LOADER, null, this);
                    mAddGiftFlag = false;
                    // On an editable order, delete and the delete-all box are shown. On a status 1
                    // order, OK is hidden as well, so the line can only be viewed.
                    if (mBagFlag) {
                        buttonDelete.setVisibility(View.VISIBLE);
                        mCheckBoxDelAllGift.setVisibility(View.VISIBLE);
                    } else {
                        buttonOk.setVisibility(View.GONE);
                        buttonDelete.setVisibility(View.GONE);
                        mCheckBoxDelAllGift.setVisibility(View.GONE);
                    }
                } else {
                    // With no gift line yet, the goods row supplies defaults and OK will insert.
                    // Delete is hidden because there is no line to remove.
                    getLoaderManager().initLoader(GOODS_LOADER, null, this);
                    mAddGiftFlag = true;
                    if (mBagFlag) {
                        buttonDelete.setVisibility(View.GONE);
                        mCheckBoxDelAllGift.setVisibility(View.GONE);
                    } else {
                        buttonOk.setVisibility(View.GONE);
                        buttonDelete.setVisibility(View.GONE);
                        mCheckBoxDelAllGift.setVisibility(View.GONE);
                    }
                }
                break;
            case SCALE_LOADER:
                // The new cursor is handed to the spinner before a selection is made. The loop
                // finds the row whose scale_id equals mScaleId: if it is the third row, pos ends
                // at 2. With no match, the selection is left as it is.
                mScaleAdapter.swapCursor(cursor);
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    do {
                        String scaleId = cursor.getString(cursor.getColumnIndex("scale_id"));
                        if (scaleId.equals(mScaleId)){
                            mSpinnerScale.setSelection(pos);
                            break;
                        }
                        pos++;
                    } while (cursor.moveToNext());
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Overwrites the gift line identified by mGiftRowId with the current name, count and scale
     * values; the order, price, sum and flag columns are not touched. Returns that row id.
     */
    protected String saveGift() {
        ContentValues lValues = new ContentValues();
        lValues.put("goods_id", mGoodsId);
        lValues.put("goods_name", mTextViewGiftName.getText().toString());
        // The count is stored as the typed text, such as "2.5", with no numeric conversion here.
        lValues.put("count", mCountText.getText().toString());
        lValues.put("scale_id", mScaleId);
        lValues.put("scale_name", mScaleName);
        lValues.put("multiplier", mMultiplier);

        ContentResolver contentResolver = getActivity().getContentResolver();
        String selection = "_id=?";
        String[] selectionArgs = new String[]{mGiftRowId};

        contentResolver.update(OrderGoods.CONTENT_URI,
                lValues,
                selection,
                selectionArgs);
        Log.i(TAG, "saveGift updated");
        Toast.makeText(getActivity(), R.string.gift_updated, Toast.LENGTH_SHORT).show();
        return mGiftRowId;
    }

    /**
     * Inserts a new line into the order with price and sum of "0.00" and gift_flag 1; the gift
     * query and deleteAllGift select lines by that flag.
     */
    protected void addGift() {
        ContentValues lValues = new ContentValues();
        lValues.put("goods_id", mGoodsId);
        lValues.put("goods_name", mTextViewGiftName.getText().toString());
        lValues.put("count", mCountText.getText().toString());
        lValues.put("scale_id", mScaleId);
        lValues.put("scale_name", mScaleName);
        lValues.put("multiplier", mMultiplier);
        lValues.put("order_rowid", mDocumentRowId);
        lValues.put("sum", "0.00");
        lValues.put("price", "0.00");
        lValues.put("gift_flag", 1);

        ContentResolver contentResolver = getActivity().getContentResolver();
        contentResolver.insert(OrderGoods.CONTENT_URI,
                lValues);
        Log.i(TAG, "addGift inserted");
        Toast.makeText(getActivity(), R.string.gift_added, Toast.LENGTH_SHORT).show();
    }


    /**
     * Copies the id, name and multiplier of the scale row at pos in the adapter's cursor into the
     * fields that saveGift and addGift write.
     */
    protected void onSelectedScale(int pos, long id) {
        Cursor cursor = (Cursor) mScaleAdapter.getItem(pos);
        mScaleId = cursor.getString(cursor.getColumnIndex("scale_id"));
        mScaleName = cursor.getString(cursor.getColumnIndex("name"));
        mMultiplier = cursor.getDouble(cursor.getColumnIndex("multiplier"));
    }
    /**
     * Forwards each spinner selection to onSelectedScale; when nothing is selected, the current
     * scale values stay as they are.
     */
    public class ScaleSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            onSelectedScale(pos, id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
