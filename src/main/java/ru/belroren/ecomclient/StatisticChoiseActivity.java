/*
 * Hosts StatisticChoiseFragment under a toolbar and hands it an outlet id. On recreation the id
 * comes from the saved state, otherwise from the launching intent, and onSaveInstanceState saves
 * it again. callFragment passes it to the fragment as the outlet_id argument, and the Up button
 * returns to the declared parent activity.
 */
package ru.belroren.ecomclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class StatisticChoiseActivity extends AppCompatActivity{

    private String mOutletId = null; ///TODO нужно ли?

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_info_activity);

        // Saved state takes priority over the intent extras; if neither holds an id, null is still
        // passed to the fragment.
        mOutletId = savedInstanceState == null ? null : (String) savedInstanceState.getSerializable("outlet_id");
        if (mOutletId == null) {
            Bundle extras = getIntent().getExtras();
            mOutletId = extras == null ? null : extras.getString("outlet_id");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.statistic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The container is replaced on every onCreate, so after recreation a new fragment with the
        // current id replaces any fragment the fragment manager restored.
        callFragment(mOutletId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mOutletId != null) {
            outState.putString("outlet_id", mOutletId);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        // Runs after onCreate, so it only updates the field; the fragment already got its id from
        // callFragment. A missing key sets the field to null.
        mOutletId = savedInstanceState.getString("outlet_id");
    }

    private void callFragment(final String outletId) {

        Fragment newFragment = new StatisticChoiseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("outlet_id", outletId);
        newFragment.setArguments(bundle);


        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_document_info, newFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed in the action bar.
                // Create a simple intent that starts the hierarchical parent activity and
                // use NavUtils in the Support Package to ensure proper handling of Up.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When the parent belongs to another task, a new back stack with the parent chain
                // is built; otherwise the activity navigates up within its own task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {

                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
