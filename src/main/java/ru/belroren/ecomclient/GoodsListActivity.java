/*
 * Browses a goods catalogue as a trail of group tabs: each pager page is a GoodsListFragment
 * listing the children of one group, starting from the root group with ID "0". onCreate resolves
 * the price type, customer, document row ID and document type from saved state or intent extras,
 * then seeds two parallel lists of group titles and IDs. When a fragment reports a chosen group
 * through onGroupSelected, the tabs to the right of the current one are dropped, the new group is
 * appended and the pager moves to it. Back and Up step one tab left before leaving.
 */
package ru.belroren.ecomclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.ArrayList;

public class GoodsListActivity extends AppCompatActivity
		implements GoodsListFragment.OnGroupSelectedListener {

	GoodsPagerAdapter mGoodsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * mGroupTitles and mGroupIDs are parallel: index i holds the title and the ID of the group on
	 * tab i, so they are changed together and keep equal sizes.
	 */
	private ArrayList<String> mGroupTitles = new ArrayList<String>();
	private ArrayList<String> mGroupIDs = new ArrayList<String>();
	public String mPriceTypeId;
	public String mCustomerId;
	public String mGoodsName;
	public String mDocumentRowId;
	/**
	 * 0 means unset; onCreate then takes the intent's document_type extra, as it does for the
	 * other fields.
	 */
	private int mDocumentType = 0;

	public GoodsListActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_pager);
		if (savedInstanceState == null) {
			this.mDocumentRowId = null;
		} else {
			this.mDocumentRowId = (String) savedInstanceState
					.getSerializable("_id");
		}

		if (this.mDocumentRowId == null) {
			Bundle extras = this.getIntent().getExtras();
			this.mDocumentRowId = extras != null ? extras.getString("_id")
					: null;
		}

		if (savedInstanceState == null) {
			this.mPriceTypeId = null;
		} else {
			this.mPriceTypeId = (String) savedInstanceState
					.getSerializable("price_type_id");
		}

		if (this.mPriceTypeId == null) {
			Bundle extras = this.getIntent().getExtras();
			this.mPriceTypeId = extras != null ? extras
					.getString("price_type_id") : null;
		}

		if (savedInstanceState == null) {
			this.mCustomerId = null;
		} else {
			this.mCustomerId = (String) savedInstanceState
					.getSerializable("customer_id");
		}

		if (this.mCustomerId == null) {
			Bundle extras = this.getIntent().getExtras();
			this.mCustomerId = extras != null ? extras.getString("customer_id")
					: null;
		}
		if (savedInstanceState == null) {
			this.mDocumentType = 0;
		} else {
			this.mDocumentType = (Integer) savedInstanceState
					.getSerializable("document_type");
		}

		if (this.mDocumentType == 0) {
			Bundle extras = this.getIntent().getExtras();
			this.mDocumentType = extras != null ? extras.getInt("document_type")
					: 0;
		}
		// The group lists are not written to the instance state, so after recreation the pager
		// starts again from the single root tab.
		this.mGroupTitles.clear();
		this.mGroupTitles.add(this.getResources().getString(R.string.root_goods_name));
		this.mGroupIDs.clear();
		this.mGroupIDs.add("0");
		this.mGoodsPagerAdapter = new GoodsPagerAdapter(
				this.getSupportFragmentManager());
		this.mViewPager = (ViewPager) this.findViewById(R.id.pager);
		this.mViewPager.setAdapter(this.mGoodsPagerAdapter);
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle(this.getResources().getString(R.string.goodslist_head_title));
	}

	/**
	 * Runs after onCreate and overwrites the four values it resolved; a string that was not
	 * written on save reads back as null.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.mPriceTypeId = savedInstanceState.getString("price_type_id");
		this.mCustomerId = savedInstanceState.getString("customer_id");
		this.mDocumentRowId = savedInstanceState.getString("_id");
		this.mDocumentType = savedInstanceState.getInt("document_type");
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.mPriceTypeId != null) {
			outState.putString("price_type_id", this.mPriceTypeId);
		}

		if (this.mCustomerId != null) {
			outState.putString("customer_id", this.mCustomerId);
		}

		if (this.mDocumentRowId != null) {
			outState.putString("_id", this.mDocumentRowId);
		}

		outState.putInt("document_type", this.mDocumentType);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up behaves like Back, so it steps to the previous group tab rather than leaving
				// at once.
				this.onBackPressed();
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}

	/**
	 * Example: with tabs root, A, B, C and the user on tab 1 (A) choosing group D, entries 3 and 2
	 * are removed and D is appended, giving root, A, D. Removing from the end downward keeps the
	 * earlier indices valid.
	 */
	public void onGroupSelected(String groupID,String groupTitle) {
		int currTab = this.mViewPager.getCurrentItem();
		int i = this.mGroupTitles.size() - 1;
		while (i > currTab) {
			this.mGroupTitles.remove(i);
			this.mGroupIDs.remove(i);
			--i;
		}
		this.mGroupTitles.add(groupTitle);
		this.mGroupIDs.add(groupID);
		// getCount reads the list size, so the adapter is told of the change before the pager is
		// moved to the new tab.
		this.mGoodsPagerAdapter.notifyDataSetChanged();
		// The size is one past the last index; ViewPager clamps it to the last page, which is the
		// group just added, and scrolls there with animation.
		this.mViewPager.setCurrentItem(this.mGroupTitles.size(), true);
	}

	public void onBackPressed() {
		int currTab = this.mViewPager.getCurrentItem();
		// Back moves one tab toward the root; only on the root tab does the activity itself close.
		if (currTab > 0) {
			this.mViewPager.setCurrentItem(currTab - 1);
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * One page per entry in mGroupTitles; each page's fragment receives that group's ID as
	 * parent_id together with the activity's customer, price type and document values.
	 */
	public class GoodsPagerAdapter extends FragmentStatePagerAdapter {
		private FragmentManager mFm;

		public GoodsPagerAdapter(FragmentManager fm) {
			super(fm);
			this.mFm = fm;
		}

		/**
		 * A new fragment and bundle are built on each call, and the values are read from the
		 * activity at that moment, so they reflect the lists after the latest onGroupSelected.
		 */
		public Fragment getItem(int i) {
			Bundle args = new Bundle();
			args.putString("parent_id",
                    GoodsListActivity.this.mGroupIDs.get(i));
			args.putString("price_type_id",
                    GoodsListActivity.this.mPriceTypeId);
			args.putString("customer_id",
                    GoodsListActivity.this.mCustomerId);
            args.putString("_id",
                    GoodsListActivity.this.mDocumentRowId);
            args.putInt("document_type",
                    GoodsListActivity.this.mDocumentType);
			GoodsListFragment df = new GoodsListFragment();
			df.setArguments(args);
			return df;
		}

		/**
		 * After notifyDataSetChanged every page is rebuilt, so a replaced group's tab shows its
		 * new contents.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public int getCount() {
			return GoodsListActivity.this.mGroupTitles.size();
		}

		public CharSequence getPageTitle(int position) {
			return GoodsListActivity.this.mGroupTitles.get(position);
		}
	}
}
