/*
 * Hosts a swipeable pager of pages for one promotion action, identified by an id string. onCreate
 * takes the id from saved state if it is there, and otherwise from the launching intent's extras.
 * The nested adapter hands that id to each page fragment as its "id" argument. The page count and
 * titles come from a string array resource, while getItem builds fragments only for positions 0 to
 * 2. The toolbar becomes the action bar and shows an up button.
 */
package ru.belroren.ecomclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

public class ActionDescriptionActivity extends AppCompatActivity {
    static final String TAG = "ActionDescrActivity";

    public String mActionId;

    ActionDescriptionPagerAdapter mActionDescriptionPagerAdapter;
    ViewPager mViewPager;
    private String[] mActionDescriptionTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_description_activity);

        // A restored id takes priority over the intent extra. If neither one holds it, mActionId
        // stays null and that null is what the pages receive.
        mActionId = savedInstanceState == null ? null : (String) savedInstanceState.getSerializable("id");
        if (mActionId == null) {
            Bundle extras = getIntent().getExtras();
            mActionId = extras == null ? null : extras.getString("id");
        }

        mActionDescriptionTitles = getResources().getStringArray(R.array.action_description_array);

        mActionDescriptionPagerAdapter = new ActionDescriptionPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mActionDescriptionPagerAdapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.action_description_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
        // Only a non-null id is stored, so a later restore that finds no key gets null.
        if (mActionId != null) {
            outState.putString("id", mActionId);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
        if (savedInstanceState != null) {
            // This runs after onCreate, so it overwrites the id read there. getString returns null
            // when the key is absent.
            mActionId = savedInstanceState.getString("id");
        }
    }

    public class ActionDescriptionPagerAdapter extends FragmentStatePagerAdapter {

        public ActionDescriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Position 0 is the description, 1 the action's goods and 2 the gift list. Each
            // fragment gets a fresh Bundle carrying mActionId as it stands when the page is
            // created.
            Fragment fragment = null;
            Bundle args = new Bundle();
            args.putString("id", mActionId);
            switch (i) {
                case 0:
                    fragment = new ActionDescriptionFragment();
                    fragment.setArguments(args);
                    break;
                case 1:
                    fragment = new ActionGoodsListFragment();
                    fragment.setArguments(args);
                    break;
                case 2:
                    fragment = new GiftListFragment();
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count equals the length of the title array, so each title is one page.
            return mActionDescriptionTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mActionDescriptionTitles[position];
        }
    }
}
