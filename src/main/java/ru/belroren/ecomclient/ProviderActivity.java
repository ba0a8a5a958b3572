/*
 * Hosts the store list. It sets the toolbar as the action bar with a fixed title, then places a
 * new ProviderListFragment in the provider container.
 */
package ru.belroren.ecomclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ProviderActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Выберите магазин");

        callProviderListFragment();
    }

    private void callProviderListFragment()
    {
        Fragment newFragment = new ProviderListFragment();

        // replace is used rather than add, so the container holds only this fragment each time
        // onCreate runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_provider, newFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return switch (item.getItemId())
        {
            // The toolbar's home/up arrow acts like the Back key, and all other items fall through
            // to the default handling.
            case android.R.id.home -> {
                onBackPressed();
                yield true;
            }
            default -> super.onOptionsItemSelected(item);
        };
    }
}
