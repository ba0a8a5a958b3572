/*
 * Shows one of two gift description fragments, chosen by the integer "type". It gathers the gift
 * row id, document row id, goods id, type and calling activity code from saved state, or else from
 * the intent extras. Type 0 shows GiftDescriptionFragment with the gift row id; any other type
 * shows GiftFreeDescriptionFragment with the goods id, document row id and activity code. The
 * fragment is placed in fragment_container_gift on each creation, and the values are saved on
 * rotation.
 */
package ru.belroren.ecomclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class GiftDescriptionActivity extends AppCompatActivity {

    private String mGiftRowId = null;
    private String mDocumentRowId;
    private String mGoodsId;
    private Integer mType;
    private Integer mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_activity);

        // Each value prefers saved state and falls back to the intent extras when the saved value
        // is missing or null.
        mGiftRowId = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("_id");
        if (mGiftRowId == null) {
            Bundle extras = getIntent().getExtras();
            mGiftRowId = extras != null ? extras.getString("_id") : null;
        }

        mDocumentRowId = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("document_rowid");
        if (mDocumentRowId == null) {
            Bundle extras = getIntent().getExtras();
            mDocumentRowId = extras != null ? extras.getString("document_rowid") : null;
        }

        mGoodsId = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("goods_id");
        if (mGoodsId == null) {
            Bundle extras = getIntent().getExtras();
            mGoodsId = extras != null ? extras.getString("goods_id") : null;
        }

        mType = (savedInstanceState == null) ? null : (Integer) savedInstanceState.getSerializable("type");
        if (mType == null) {
            Bundle extras = getIntent().getExtras();
            // getInt yields 0 when "type" is absent, so extras without that key select the type-0
            // fragment; only missing extras leave mType null.
            mType = extras != null ? extras.getInt("type") : null;
        }

        mActivity = (savedInstanceState == null) ? null : (Integer) savedInstanceState.getSerializable("activity");
        if (mActivity == null) {
            Bundle extras = getIntent().getExtras();
            mActivity = extras != null ? extras.getInt("activity") : null;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.gift_title));

        // mType must be non-null here because callGiftFragment unboxes it, and for a non-zero type
        // mActivity is unboxed too.
        callGiftFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mGiftRowId != null) {
            outState.putString("_id", mGiftRowId);
        }
        if (mDocumentRowId != null) {
            outState.putString("document_rowid", mDocumentRowId);
        }
        if (mGoodsId != null) {
            outState.putString("goods_id", mGoodsId);
        }
        if (mType != null) {
            outState.putInt("type", mType);
        }
        if (mActivity != null) {
            outState.putInt("activity", mActivity);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the fragment is already chosen; getInt returns 0 for keys
        // that were not saved.
        mGiftRowId = savedInstanceState.getString("_id");
        mDocumentRowId = savedInstanceState.getString("document_rowid");
        mGoodsId = savedInstanceState.getString("goods_id");
        mType = savedInstanceState.getInt("type");
        mActivity = savedInstanceState.getInt("activity");
    }

    private void callGiftFragment() {
        Bundle bundle = new Bundle();
        Fragment newFragment;
        if (mType == 0) {
            bundle.putString("_id", mGiftRowId);
            newFragment = new GiftDescriptionFragment();
        } else {
            bundle.putString("goods_id", mGoodsId);
            bundle.putString("document_rowid", mDocumentRowId);
            bundle.putInt("activity", mActivity);
            newFragment = new GiftFreeDescriptionFragment();
        }
        newFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in the container, including one the fragment
        // manager restored, so only the newly chosen fragment remains.
        fragmentTransaction.replace(R.id.fragment_container_gift, newFragment);
        fragmentTransaction.commit();
    }

}
