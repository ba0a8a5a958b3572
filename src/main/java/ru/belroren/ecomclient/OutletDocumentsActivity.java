/*
 * Pages through the document lists of one outlet, with one page per entry in
 * EcommApplication.mAllowDocuments. The outlet id, name and customer id come from saved state when
 * present and otherwise from intent extras. They are handed to each page fragment as arguments,
 * and the outlet name becomes the toolbar title. While resumed, the activity listens for error
 * broadcasts and shows the described error in a toast. The menu offers up navigation and a
 * statistics screen for the outlet.
 */
package ru.belroren.ecomclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

// по id торговой точки выбираем все документы и заливаем их во фрагмент
public class OutletDocumentsActivity extends AppCompatActivity {

	public String mOutletId;
	public String mOutletName;
	private String mCustomerId;
	private String[] mDocumentsTitles;
		
	private NetworkErrorReceiver mReceiver;
	
	DocumentsPagerAdapter mDocumentsPagerAdapter;
    ViewPager mViewPager;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
        setContentView(R.layout.pagerfragment);        
        // getSerializable can read a value stored with putString because String is Serializable;
        // saved state is tried first, then the extras, and the field stays null if neither has the
        // key.
        mOutletId = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("outlet_id");
        if (mOutletId == null) {
	        Bundle extras = getIntent().getExtras();	        
	        mOutletId = (extras != null) ? extras.getString("outlet_id") : null;
        }
        mOutletName = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("name");
        if (mOutletName == null) {
	        Bundle extras = getIntent().getExtras();	        
	        mOutletName = (extras != null) ? extras.getString("name") : null;
        }
        mCustomerId = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("customer_id");
        if (mCustomerId == null) {
	        Bundle extras = getIntent().getExtras();	        
	        mCustomerId = (extras != null) ? extras.getString("customer_id") : null;
        }
        // The titles array is indexed in getPageTitle through EcommApplication.mDocumentsTitles.
        mDocumentsTitles = getResources().getStringArray(R.array.documents_array);        
        mDocumentsPagerAdapter = new DocumentsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mDocumentsPagerAdapter);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set after setSupportActionBar, because getSupportActionBar returns the
        // toolbar only once it is installed.
        getSupportActionBar().setTitle(mOutletName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
    
    @Override
	protected void onPause() {
		// Unregistering here pairs with the registration in onResume, so errors are toasted only
		// while the activity is resumed, and each resume creates a new receiver.
		unregisterReceiver(mReceiver);
		super.onPause();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("ru.belroren.ecomzakaz.ERROR_CODE");
		mReceiver = new NetworkErrorReceiver();
    	registerReceiver(mReceiver, filter);
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Re-reads the same keys that onCreate already took from the bundle, with getString this
    	// time.
    	mOutletId = savedInstanceState.getString("outlet_id");
    	mOutletName = savedInstanceState.getString("name");
    	mCustomerId = savedInstanceState.getString("customer_id");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (mOutletId != null) outState.putString("outlet_id", mOutletId);
    	if (mOutletName != null) outState.putString("name", mOutletName);
    	if (mCustomerId != null) outState.putString("customer_id", mCustomerId);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean flag = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // When the parent is not in this task, a new back stack ending at the parent is
            // started; otherwise the activity navigates up inside the current task.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();            
            } else {
            	NavUtils.navigateUpTo(this, upIntent);
            }
            break;
        case R.id.action_statistic:
        	callStatistic();
            break;
        default: 
        	// Items not handled here fall through to the superclass, whose result is returned.
        	flag = super.onOptionsItemSelected(item);
        	break;
        }
        return flag;			
	}
    
    private void callMap() {
    
    }
	
	private void callStatistic() {
    	Intent i = new Intent(OutletDocumentsActivity.this, StatisticChoiseActivity.class);
    	i.putExtra("outlet_id", mOutletId);
    	startActivity(i);	
	}
	
	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.outlet, menu);		
        return super.onCreateOptionsMenu(menu);
	}
    
	public class NetworkErrorReceiver extends BroadcastReceiver {
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 // The broadcast must carry an extras bundle with an "error" string, which
			 // getErrorDescription turns into the text shown.
			 String error = intent.getExtras().getString("error");
			 Toast.makeText(OutletDocumentsActivity.this, 
					 EcommApplication.getInstance().getErrorDescription(error), Toast.LENGTH_LONG).show();
		 }		
    }
		
	/**
	 * FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
	 * state, so getItem runs again whenever a page needs a fragment.
	 */
	public class DocumentsPagerAdapter extends FragmentStatePagerAdapter {    	
		
		public DocumentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
        	Bundle args = new Bundle();
        	args.putString("outlet_id", mOutletId);
        	args.putString("customer_id", mCustomerId);
        	Fragment fragment = null;
        	// The page position maps to a document type; only type 1 builds a fragment (the order
        	// list), and any other type returns null.
        	int type = EcommApplication.mAllowDocuments.get(i);
        	switch (type) {
        	case 1:
        		fragment = new OrderListFragment();
        		fragment.setArguments(args);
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
        	int type = EcommApplication.mAllowDocuments.get(position);
        	// A two-step lookup goes from position to document type to title index; e.g. a page of
        	// type 1 shows the same title index that OrderInfoFragment uses.
        	int titleIndex = EcommApplication.mDocumentsTitles.get(type);
            return mDocumentsTitles[titleIndex];
        }
    }    
}
