package ru.belroren.ecomclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 *  Диалог с фильтром для получения данных статистики
 *
 */
public class StatisticFiltrActivity extends AppCompatActivity {
    /**
     * Both values come from saved state or, failing that, from the launching intent; null means
     * not found yet.
     */
    private String mOutletId = null;
    private Integer mOutletFlag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_info_activity);
        
        // Инициализация переменных
        mOutletId = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("outlet_id");
        // Saved values win; the intent extras are read only when the saved state lacks the key.
        if (mOutletId == null) {
            Bundle extras = getIntent().getExtras();
            mOutletId = extras != null ? extras.getString("outlet_id") : null;
        }

        // Инициализация переменных
        mOutletFlag = (savedInstanceState == null) ? null : (Integer) savedInstanceState.getSerializable("outlet_flag");
        // getInt returns 0 for a missing outlet_flag, so an intent without it gives the
        // all-outlets form.
        if (mOutletFlag == null) {
            Bundle extras = getIntent().getExtras();
            mOutletFlag = extras != null ? extras.getInt("outlet_flag") : null;
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.statistic_parameters);
       	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Call the fragment via code
        callFragment(mOutletId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mOutletId != null)
        	outState.putString("outlet_id", mOutletId);
        if (mOutletFlag != null)
        	outState.putInt("outlet_flag", mOutletFlag);
    }

    /**
     * Runs after onCreate, and only when there is saved state. The fragment is already built by
     * then, so these values matter only for the next save. getInt gives 0 when outlet_flag was not
     * saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore UI state from the savedInstanceState.
        mOutletId = savedInstanceState.getString("outlet_id");
        mOutletFlag = savedInstanceState.getInt("outlet_flag");
    }
    
    /**
     * Вызов фрагмента с фильтром
     */
    private void callFragment(String outletId){
        // replace rather than add: after recreation the restored fragment is swapped out, so the
        // container holds one filter fragment built from these arguments.
        Fragment newFragment = new StatisticFiltrFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("outlet_id", outletId);
    	bundle.putInt("outlet_flag", mOutletFlag);
        newFragment.setArguments(bundle);

     // Add the fragment to the 'fragment_container_document_info' FrameLayout
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_document_info, newFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
            	// This ID represents the Home or Up button. In the case of this
            	// activity, the Up button is shown. Use NavUtils to allow users
            	// to navigate up one level in the application structure.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                // Returning true marks the Up press as handled.
                result = true;
                break;
            default:
            	result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
