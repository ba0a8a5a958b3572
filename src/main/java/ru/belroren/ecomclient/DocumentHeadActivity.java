/*
 * Shows the header of one document in a fragment chosen by document type. onCreate takes the id
 * and type from saved state, or from the intent extras when saved state lacks them, sets up the
 * toolbar with a fixed title and Up button, then places the head fragment. The id and type are
 * saved with the instance state so the same fragment can be chosen after recreation.
 */
package ru.belroren.ecomclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class DocumentHeadActivity extends AppCompatActivity {

    private String mDocumentRowId = null;
    private int mDocumentType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.document_head_activity);

        // After recreation the saved id is used; otherwise the intent extras supply it, and
        // missing extras leave it null.
        mDocumentRowId = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("_id");
        if (mDocumentRowId == null) {
            Bundle extras = getIntent().getExtras();
            mDocumentRowId = (extras == null) ? null : extras.getString("_id");
        }

        // A zero type, whether saved or absent, falls back to the "document_type" extra, which
        // also defaults to 0.
        mDocumentType = (savedInstanceState == null) ? 0 : (Integer) savedInstanceState.getSerializable("document_type");
        if (mDocumentType == 0) {
            Bundle extras = getIntent().getExtras();
            mDocumentType = (extras == null) ? 0 : extras.getInt("document_type");
        }

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.document_head_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Runs after the toolbar is set up; for any type other than 1 the activity finishes here.
        callDocumentHeadFragment(mDocumentRowId, mDocumentType);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The id key is written only when an id is known, while the type is always written.
        if (mDocumentRowId != null) {
            savedInstanceState.putString("_id", mDocumentRowId);
        }
        savedInstanceState.putInt("document_type", mDocumentType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the fragment has already been chosen from the values
        // onCreate read.
        mDocumentRowId = savedInstanceState.getString("_id");
        mDocumentType = savedInstanceState.getInt("document_type");
    }

    /**
     * Type 1 maps to OrderHeadFragment; for any other type the screen closes. The arguments
     * carry both the id and the type.
     */
    private void callDocumentHeadFragment(String _id, int document_type) {
        // Create new fragment and transaction
        Fragment newFragment = null;

        switch (document_type) {
            case 1:
                newFragment = new OrderHeadFragment();
                break;
            default:
                finish();
                return;
        }

        // Add items to bundle
        Bundle bundle = new Bundle();
        bundle.putString("_id", _id);
        bundle.putInt("document_type", document_type);
        newFragment.setArguments(bundle);

        // Replace whatever is in the fragment_container view with this fragment,
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_document_head, newFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }
        return bRet;
    }
}
