/*
 * Shows a pager of document lists for one outlet and customer, with one page per entry in
 * EcommApplication.mAllowDocuments. The ids come from saved state after recreation and from the
 * fragment arguments otherwise, and each page receives them as its own arguments. Page titles come
 * from mapping a page's document type to an index in the documents string array. Activity results
 * are passed on to every child page.
 */
package ru.belroren.ecomclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ClientDocumentFragment extends Fragment {

    private String[] mDocumentsTitles;
    private DocumentsPagerAdapter mDocumentsPagerAdapter;
    private ViewPager mViewPager;

    public String mOutletId;
    private String mCustomerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state takes precedence; without it the arguments must carry both ids.
        if (savedInstanceState != null) {
            mOutletId = savedInstanceState.getString("outlet_id");
            mCustomerId = savedInstanceState.getString("customer_id");
        } else {
            mOutletId = getArguments().getString("outlet_id");
            mCustomerId = getArguments().getString("customer_id");
        }

        View view = inflater.inflate(R.layout.pagerfragment, container, false);

        mDocumentsTitles = getResources().getStringArray(R.array.documents_array);

        // The child fragment manager owns the pages, which is also where onActivityResult later
        // finds them to forward results.
        mDocumentsPagerAdapter = new DocumentsPagerAdapter(getChildFragmentManager());

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(mDocumentsPagerAdapter);

        return view;
    }

    public class DocumentsPagerAdapter extends FragmentStatePagerAdapter {
        public DocumentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            Bundle b = new Bundle();
            b.putString("outlet_id", mOutletId);
            b.putString("customer_id", mCustomerId);

            // Only type 1 yields a page (an order list); for any other type this returns null.
            int mDocumentType = EcommApplication.mAllowDocuments.get(position);
            switch (mDocumentType) {
                case 1:
                    fragment = new OrderListFragment();
                    fragment.setArguments(b);
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return EcommApplication.mAllowDocuments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            int mDocumentType = EcommApplication.mAllowDocuments.get(position);
            // The type is mapped to a title index: if position 0 holds type 1 and mDocumentsTitles
            // maps 1 to 0, the title is the first entry of documents_array.
            int pos = EcommApplication.mDocumentsTitles.get(mDocumentType);
            return mDocumentsTitles[pos];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mOutletId != null) {
            outState.putString("outlet_id", mOutletId);
        }

        if (mCustomerId != null) {
            outState.putString("customer_id", mCustomerId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each non-null child page receives the result, so the page that started the request can
        // handle it.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
