/*
 * Shows one goods item as swipeable tabs. onCreate resolves the basket row ID, document row ID,
 * goods ID and document type. Each comes from the saved state first, and from the launching
 * intent's extras while it is still null or zero. The activity closes unless the type is 1. One of
 * two pager adapters is then chosen by the global EcommApplication.mFreeActionFlag, and its
 * getItem reads those same activity fields when it builds each tab's fragment arguments, so the
 * fields are set before the pager is attached. onSaveInstanceState and onRestoreInstanceState
 * carry the four values across recreation, and the Up button returns to the declared parent
 * activity.
 */
package ru.belroren.ecomclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

public class GoodsInfoActivity extends AppCompatActivity {

    /**
     * Log tag used by the save and restore messages.
     */
    static final String TAG = "GoodsDescriptionActivity";
    ViewPager mViewPager;
	/**
	 * Set in onCreate to one of the two inner adapters; both read the outer fields directly rather
	 * than copies, so they see any later change to them.
	 */
	FragmentStatePagerAdapter mGoodsDescriptionPagerAdapter;
    // заголовки вкладок подробного описания товара
	private String[] mGoodsDescriptionTitles;
	/**
	 * Row ID handed to the description tab as bag_goods_rowid; null when neither the saved state
	 * nor the intent supplies it.
	 */
	public String mBagGoodsRowId;
	// ID текущего открытого документа
    public String mDocumentRowId;
    // ID товара
    public String mGoodsId;
    // тип документа
	private int mDocumentType=0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_description_activity);

        // Each of the four values follows the same pattern: the saved bundle wins, and the intent
        // is consulted only if that gives null, so on recreation the values written by
        // onSaveInstanceState take precedence over the intent's.
        if (savedInstanceState == null) {
            mBagGoodsRowId = null;
        }
        else {
            // The value was stored with putString; a String is Serializable, so reading it back
            // with getSerializable and a cast works.
            mBagGoodsRowId = (String) savedInstanceState.getSerializable("bag_goods_rowid");
        }
        if (mBagGoodsRowId == null) {
            Bundle extras = getIntent().getExtras();
            mBagGoodsRowId = extras != null ? extras.getString("bag_goods_rowid") : null;
        }
        if (savedInstanceState == null) {
            mDocumentRowId = null;
        }
        else {
            mDocumentRowId = (String) savedInstanceState.getSerializable("_id");
        }
        if (mDocumentRowId == null) {
            Bundle extras = getIntent().getExtras();
            mDocumentRowId = extras != null ? extras.getString("_id") : null;
        }
        if (savedInstanceState == null) {
            mGoodsId = null;
        }
        else {
            mGoodsId = (String) savedInstanceState.getSerializable("goods_id");
        }
        if (mGoodsId == null) {
            Bundle extras = getIntent().getExtras();
            mGoodsId = extras != null ? extras.getString("goods_id") : null;
        }
        if (savedInstanceState == null) {
            mDocumentType = 0;
        }
        else {
            // onSaveInstanceState writes document_type unconditionally, so this key is present in
            // a bundle it produced.
            mDocumentType = (Integer) savedInstanceState.getSerializable("document_type");
        }
        // A saved 0 also counts as missing, e.g. saved 0 with intent extra 1 gives 1.
        if (mDocumentType == 0) {
            Bundle extras = getIntent().getExtras();
            mDocumentType = extras != null ? extras.getInt("document_type") : 0;
        }
        // Only document type 1 has a goods page (see the adapters), so any other type closes.
        if (mDocumentType != 1) {
            finish();
            return;
        }

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The flag picks both the title array and the adapter, and the tab count is the array's
        // length, so each array has to match its adapter's getItem positions: three for the action
        // adapter, two for the plain one.
        if (EcommApplication.mFreeActionFlag) {
            mGoodsDescriptionTitles = getResources().getStringArray(R.array.goods_description_array_action);
            mGoodsDescriptionPagerAdapter = new GoodsDescriptionActionPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mGoodsDescriptionPagerAdapter);
        }
        else {
            mGoodsDescriptionTitles = getResources().getStringArray(R.array.goods_description_array);
            mGoodsDescriptionPagerAdapter = new GoodsDescriptionPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mGoodsDescriptionPagerAdapter);
        }
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.goods_description_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null strings are skipped, so after recreation onCreate finds no key for them and falls
        // back to the intent.
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
        if (mDocumentRowId != null) {
            outState.putString("_id", mDocumentRowId);
        }
        if (mGoodsId != null) {
            outState.putString("goods_id", mGoodsId);
        }
        if (mBagGoodsRowId != null) {
            outState.putString("bag_goods_rowid", mBagGoodsRowId);
        }
        outState.putInt("document_type", mDocumentType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these assignments replace the values onCreate resolved;
        // getString returns null for a key that was skipped on save.
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
        if (savedInstanceState != null) {
            mDocumentRowId = savedInstanceState.getString("_id");
            mGoodsId = savedInstanceState.getString("goods_id");
            mBagGoodsRowId = savedInstanceState.getString("bag_goods_rowid");
            mDocumentType = savedInstanceState.getInt("document_type");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up targets the parent activity declared for this one; when shouldUpRecreateTask
                // says that parent is not in this task, a new back stack of the parent and its
                // ancestors is started, otherwise navigateUpTo brings the existing parent forward
                // and finishes this activity.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                res = true;
            break;
        default:
                res= super.onOptionsItemSelected(item);
            break;
        }
        return res;
    }

    /**
     * Two-tab adapter used when the free-action flag is off: position 0 is the description,
     * position 1 the photos.
     */
    public class GoodsDescriptionPagerAdapter extends FragmentStatePagerAdapter {
        public GoodsDescriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment with a fresh argument bundle, filled from the
            // activity fields as they are at call time.
            Fragment res = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    args.putString("_id", mDocumentRowId);
                    args.putString("goods_id", mGoodsId);
                    args.putString("bag_goods_rowid", mBagGoodsRowId);
                    // Only type 1 creates a fragment here; onCreate has already finished the
                    // activity for every other type.
                    switch (mDocumentType) {
                        case 1:
                            res = new GoodsDescriptionFragment();
                            break;
                        case 2:
							
                        default:
                            break;
                    }
                    res.setArguments(args);
                    break;
				case 1:
                    // The photo tab needs only the goods ID.
                    args.putString("goods_id", mGoodsId);
					res = new GoodsPhotoFragment();
					res.setArguments(args);
                default:
                    break;
            }
            return res;
        }

        @Override
        public int getCount() {
            // The page count comes from the title array chosen in onCreate, not from the cases in
            // getItem.
            return mGoodsDescriptionTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mGoodsDescriptionTitles[position];
        }
    }

	/**
	 * Three-tab adapter used when the free-action flag is set: description at 0, the
	 * gift/free-item description at 1, photos at 2.
	 */
	public class GoodsDescriptionActionPagerAdapter extends FragmentStatePagerAdapter {
        public GoodsDescriptionActionPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment res = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    args.putString("_id", mDocumentRowId);
                    args.putString("goods_id", mGoodsId);
                    args.putString("bag_goods_rowid", mBagGoodsRowId);
                    switch (mDocumentType) {
                        case 1:
                            res = new GoodsDescriptionFragment();
                            break;
                        case 2:
							
                        default:
                            break;
                    }
                    res.setArguments(args);
                    break;
				case 1:
                    // This fragment takes the document row ID under document_rowid rather than
                    // _id, plus an activity code of 0.
                    args.putString("document_rowid", mDocumentRowId);
                    args.putString("goods_id", mGoodsId);
					args.putInt("activity", 0);
					res = new GiftFreeDescriptionFragment();
					res.setArguments(args);
					break;
				case 2:
                    args.putString("goods_id", mGoodsId);
					res = new GoodsPhotoFragment();
					res.setArguments(args);
                default:
                    break;
            }
            return res;
        }

        @Override
        public int getCount() {
            return mGoodsDescriptionTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mGoodsDescriptionTitles[position];
        }
    }
}
