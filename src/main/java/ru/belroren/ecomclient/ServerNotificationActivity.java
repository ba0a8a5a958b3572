/*
 * Hosts the server notification list. It reuses the document-info layout and toolbar, gives the
 * bar a fixed notifications title and puts a new ServerNotificationListFragment into the fragment
 * container.
 */
package ru.belroren.ecomclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ServerNotificationActivity extends AppCompatActivity {

    private String mDocumentRowId = null;
    private int mDocumentType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.document_info_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Уведомления");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_document_info, new ServerNotificationListFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up closes this screen and explicitly starts StartActivity, which runs the start-up
            // flow in its onCreate again instead of returning to an earlier screen on the back
            // stack.
            case android.R.id.home:
                finish();
                Intent i = new Intent(this, StartActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
