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
 * Hosts the info fragment of one document. The id and type come from saved state first, then from
 * the intent.
 */
public class DocumentInfoActivity extends AppCompatActivity {

    private String mDocumentRowId = null;
    private int mDocumentType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.document_info_activity);

        mDocumentRowId = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("_id");
        if (mDocumentRowId == null) {
            Bundle extras = getIntent().getExtras();
            mDocumentRowId = (extras == null) ? null : extras.getString("_id");
        }

        // 0 means no type, so a saved 0 falls back to the intent extras.
        mDocumentType = (savedInstanceState == null) ? 0 : (Integer) savedInstanceState.getSerializable("document_type");
        if (mDocumentType == 0) {
            Bundle extras = getIntent().getExtras();
            mDocumentType = (extras == null) ? 0 : extras.getInt("document_type");
        }

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.document_info_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Runs on every onCreate, so after recreation the container gets a new fragment in place
        // of the restored one.
        callDocumentInfoFragment(mDocumentRowId, mDocumentType);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mDocumentRowId != null) {
            savedInstanceState.putString("_id", mDocumentRowId);
        }
        savedInstanceState.putInt("document_type", mDocumentType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mDocumentRowId = savedInstanceState.getString("_id");
        mDocumentType = savedInstanceState.getInt("document_type");
    }

    /**
     * Type 1 maps to OrderInfoFragment; for any other type the screen closes. Unlike the head and
     * bag screens, only the id is passed, not the type.
     */
    private void callDocumentInfoFragment(String _id, int document_type) {
        // Create new fragment and transaction
        Fragment newFragment = null;

        switch (document_type) {
            case 1:
                newFragment = new OrderInfoFragment();
                break;
            default:
                finish();
                return;
        }

        // Add items to bundle
        Bundle bundle = new Bundle();
        bundle.putString("_id", _id);
        newFragment.setArguments(bundle);

        // Replace whatever is in the fragment_container view with this fragment,
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_document_info, newFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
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
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }
        return bRet;
    }
}
