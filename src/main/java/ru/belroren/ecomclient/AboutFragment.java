/*
 * Shows the about screen by inflating the about_program layout and putting the application's last
 * download time into its catalogs date field.
 */
package ru.belroren.ecomclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment {

    protected static final String TAG = "AboutFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        final View v = inflater.inflate(R.layout.about_program, container, false);

        TextView mCatalogsDate = (TextView) v.findViewById(R.id.catalogs_date_time);
        // The time is read once when the view is created, so a download that finishes while this
        // screen is open does not update it.
        mCatalogsDate.setText(EcommApplication.getInstance().mLastDownloadTime);

        return v;
    }
}
