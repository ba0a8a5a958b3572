/*
 * Shows one statistics report, chosen by a numeric document type, as a fragment inside a toolbar
 * layout with Up navigation. onCreate reads the outlet id, the begin and end dates and the
 * document type, trying saved state first and the launching intent's extras second. It passes the
 * three strings to the fragment as arguments. While the activity is in the foreground, a broadcast
 * receiver listens for the error action that UploadService sends and shows each error as a long
 * toast.
 */
package ru.belroren.ecomclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

public class StatisticResultActivity extends AppCompatActivity {
    private String mOutletId = null;
    private String mBeginDate;
    private String mEndDate;
    private int mDocumentType = 0;
    private NetworkErrorReceiver mReceiver;

    /**
     * It is an inner class so it can use StatisticResultActivity.this as the toast context. The
     * "error" extra is passed through getErrorDescription before it is shown.
     */
    public class NetworkErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String error = intent.getExtras().getString("error");
            Toast.makeText(StatisticResultActivity.this, EcommApplication.getInstance().getErrorDescription(error), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_info_activity);

        // Saved state wins over the intent: each value is looked up in the bundle first, and the
        // intent extras are read only when that gives null. getSerializable can read the values
        // stored by putString because String is Serializable.
        mOutletId = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("outlet_id");
        if (mOutletId == null) {
            Bundle extras = getIntent().getExtras();
            mOutletId = extras == null ? null : extras.getString("outlet_id");
        }

        mBeginDate = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("begin_date");
        if (mBeginDate == null) {
            Bundle extras = getIntent().getExtras();
            mBeginDate = extras == null ? null : extras.getString("begin_date");
        }

        mEndDate = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("end_date");
        if (mEndDate == null) {
            Bundle extras = getIntent().getExtras();
            mEndDate = extras == null ? null : extras.getString("end_date");
        }

        // Zero doubles as "not set": a saved type of 0 falls back to the intent's "document_type",
        // and getInt also returns 0 when that extra is absent. The cast unboxes the Integer that
        // putInt stored.
        mDocumentType = (savedInstanceState == null) ? 0 : (int) savedInstanceState.getSerializable("document_type");
        if (mDocumentType == 0) {
            Bundle extras = getIntent().getExtras();
            mDocumentType = extras == null ? 0 : extras.getInt("document_type");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.statistic_report);// изменяем заголовок
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// показываем кнопку Back

        // This runs on every creation, including recreation after rotation, so the container gets
        // a fresh fragment built from the restored values.
        callStatisticFragment(mDocumentType);
    }

    @Override
    protected void onPause() {
        // This mirrors the registration in onResume, and the two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume. The action string must match the one
        // UploadService broadcasts for upload errors.
        IntentFilter filter = new IntentFilter("ru.belroren.ecomzakaz.ERROR_CODE");
        mReceiver = new NetworkErrorReceiver();
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mOutletId != null) {
            outState.putString("outlet_id", mOutletId);
        }
        if (mBeginDate != null) {
            outState.putString("begin_date", mBeginDate);
        }
        if (mEndDate != null) {
            outState.putString("end_date", mEndDate);
        }
        // The type is always saved, but null strings are skipped, so reading those keys back gives
        // null and onCreate falls back to the intent.
        outState.putInt("document_type", mDocumentType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the outlet id and document type are restored here. This runs after onCreate, so the
        // dates that onCreate set stay as they are.
        mOutletId = savedInstanceState.getString("outlet_id");
        mDocumentType = savedInstanceState.getInt("document_type");
    }

    private void callStatisticFragment(int pm_document_type) {
        Fragment newFragment;
        newFragment = null;
        switch (pm_document_type) {
            case 1:// Объемы товаров
                newFragment = new StatisticOrdersFragment();
                break;
            case 2:// Информация о позициях
                newFragment = new StatisticGoodsListFragment();
                break;
            case 3:// Средние продажи
                newFragment = new StatisticAvgFragment();
                break;
        }
        // Every report fragment receives the same three argument keys, and replace discards
        // whatever fragment the container held before.
        Bundle bundle = new Bundle();
        bundle.putString("outlet_id", mOutletId);
        bundle.putString("begin_date", mBeginDate);
        bundle.putString("end_date", mEndDate);
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_document_info, newFragment);

        transaction.commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // If this activity was started in another task, shouldUpRecreateTask is true and a
                // synthetic back stack leading to the parent is built. Otherwise navigateUpTo
                // returns to the existing parent.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                // Returning true marks the Up press as handled; every other item goes to the
                // superclass.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
