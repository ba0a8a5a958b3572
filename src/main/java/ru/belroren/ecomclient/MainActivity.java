/*
 * Runs the main screen: a navigation drawer whose header shows the current provider's details and
 * whose menu swaps list fragments into a container, opens settings, starts a manual catalog
 * download or finishes the activity. onCreate wires the toolbar, drawer toggle and header clicks,
 * opens the orders list, and may offer a download prompt. DownloadTask fetches the server's table
 * list in the background and compares each table's update time with its local UpdateTable row. It
 * downloads stale tables with TableDownloader and builds up mSummary, which is shown when the task
 * ends. The progress dialog's cancel clears the volatile runningTask flag, which the loop checks
 * before each table; the error receiver is registered only between onResume and onPause.
 */
package ru.belroren.ecomclient;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.belroren.ecomclientdata.UpdateTable;

public class MainActivity extends AppCompatActivity {

	private static final String TAG = "MainActivity";
	private static final int REQUEST_PREF = 0;
	private DrawerLayout mDrawerLayout;
	private String[] mDrawerMenuTitles;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private ImageView mImageViewLogo;
	private NetworkErrorReceiver mReceiver;
	private ProgressDialog downloadProgressDialog;
	/**
	 * Written on the UI thread by the dialog's cancel listener and read on the worker thread in
	 * doInBackground, hence volatile; callDownloadService sets it back to true before each start
	 * so an earlier cancel does not stop the new task.
	 */
	private volatile boolean runningTask = true;
	/**
	 * Report text for one download run: reset to a fixed heading in callDownloadService, extended
	 * per table and on parse errors in doInBackground, then shown in onPostExecute.
	 */
	private String mSummary;
	private TextView mTextName;
	private TextView mTextDescription;
	private TextView mTextAddress;
	private TextView mTextPhone;
	
	private int mSelectedItem = 0;
	/**
	 * Once this is above zero, any later back press finishes the activity.
	 */
	int mCountBackPressed = 0;
	private ActionBarDrawerToggle mDrawerToggle;

	NavigationView navigation;

	/**
	 * Unregisters the receiver created in onResume, keeping registration paired with the visible
	 * period; registering in onCreate instead would unregister it twice across pause cycles.
	 */
	@Override
	protected void onPause() {
		unregisterReceiver(mReceiver);
		EcommApplication.isMainActivityVisible = false;
		super.onPause();
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		EcommApplication.getInstance().askForSelf();
		EcommApplication.getInstance().askForSettings();
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Clears the application's notifications posted under these two ids when the main screen
		// opens.
		EcommApplication.getInstance().mNM.cancel(111);
		EcommApplication.getInstance().mNM.cancel(112);
		
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The overrides swap the action bar title between the current section title (mTitle) and
		// the title the activity had at creation (mDrawerTitle), and invalidate the options menu
		// each time.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,toolbar,
												  R.string.drawer_open, R.string.drawer_close)
		{	
			public void onDrawerClosed(View view){
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu();
			}
			public void onDrawerOpened(View drawerView){
				getSupportActionBar().setTitle(mDrawerTitle);
				supportInvalidateOptionsMenu();
			}
		};

        navigation = (NavigationView)findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
						// The menu item id itself is the switch key in selectNavigationMenu;
						// returning false leaves the item not shown as selected in the drawer.
						int position = menuItem.getItemId();
                        selectNavigationMenu(position);
                        mDrawerLayout.closeDrawer(navigation);

                        return false;
                    }
                });

		View header = navigation.getHeaderView(0);
		TextView textViewChangeProvider = (TextView) header.findViewById(R.id.textViewChangeProvider);
		// ORs in the underline flag so the view's other paint flags are kept.
		textViewChangeProvider.setPaintFlags(textViewChangeProvider.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
		textViewChangeProvider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, ProviderActivity.class);
				startActivity(i);
				// Finishing means the user does not come back to this screen with the old provider
				// after choosing a new one.
				finish();

			}
		});

		mTextName = (TextView)header.findViewById(R.id.textName);

		mTextDescription = (TextView)header.findViewById(R.id.textDescription);
		mTextAddress = (TextView)header.findViewById(R.id.textAddress);
		mTextPhone = (TextView)header.findViewById(R.id.textViewPhone);
		mImageViewLogo = (ImageView)header.findViewById(R.id.imageViewLogo);

		// The header is filled only when provider data exists for the login; otherwise the views
		// keep their layout text, and section titles are built from that text.
		final ProviderData providerData = EcommApplication.getInstance().getProviderData(EcommApplication.LOGIN);
		if (providerData != null){
			mTextName.setText(providerData.getName());
			mTextName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callPhone(providerData.getPhone());
				}
			});

			mTextDescription.setText(providerData.getDescription());
			mTextAddress.setText(providerData.getAddress());
			mTextPhone.setText(providerData.getPhoneStr());
			mTextPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callPhone(providerData.getPhone());
				}
			});

			// Looks up the logo drawable by the name the provider supplies; getIdentifier returns
			// 0 when no drawable has that name.
			int resID = getResources().getIdentifier(providerData.getImage(), "drawable", getPackageName());
			mImageViewLogo.setImageResource(resID);
		}

		LinearLayout linearLayoutTaxi = (LinearLayout) header.findViewById(R.id.linearLayoutTaxi);
		linearLayoutTaxi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				callPhone("80000000000");
			}
		});
		LinearLayout linearLayoutOutletInfo = (LinearLayout) header.findViewById(R.id.linearLayoutOutletInfo);
		linearLayoutOutletInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, OutletCreditActivity.class);
				startActivity(i);
			}
		});

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// Runs after the header is filled, so the first title already contains the provider name.
		selectNavigationMenu(R.id.navItemDocs);
        
        // The prompt appears only when the application has flagged new catalogs; each of its
        // buttons clears that flag.
        if(EcommApplication.mNewCatalogsFlg) showDialogNewData();
	}
    /**
     * List fragments get the outlet and customer ids as arguments, while About gets the activity's
     * own intent extras. Download, settings and exit leave newFragment null, so the container
     * keeps its current fragment.
     */
    private void selectNavigationMenu(final int position){
    	Fragment newFragment = null;
        Bundle args = new Bundle();

		args.putString("outlet_id",EcommApplication.mOutletId);
		args.putString("customer_id",EcommApplication.mCustomerId);

       	switch(position) {
        	case R.id.navItemDocs:
                newFragment = new OrderListFragment();
                newFragment.setArguments(args);
				// Title is a fixed prefix followed by the provider name currently shown in the
				// drawer header.
				setTitle("\u041c\u043e\u0438 \u0437\u0430\u043a\u0430\u0437\u044b \u0432 " + mTextName.getText().toString());
                break;
        	case R.id.navItemActions:
                newFragment = new ActionListFragment();
                newFragment.setArguments(args);
				setTitle("\u0410\u043a\u0446\u0438\u0438 \u0432 " + mTextName.getText().toString());
            	break;
            case R.id.navItemDownload:
            	callDownloadService();
                break;
            case R.id.navItemSettings:
                Intent i = new Intent(this, UserPreferences.class);
                // The result comes back to onActivityResult, which reloads the preferences.
                startActivityForResult(i, REQUEST_PREF);
                break;
            case R.id.navItemAbout:
                newFragment = new AboutFragment();
                newFragment.setArguments(getIntent().getExtras());
				setTitle("\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435");
                break;
            case R.id.navItemExit:
            	finish();                
                break;
			default:break;
        }            
    	// replace() is committed without a back stack entry, so the back key goes straight to
    	// onBackPressed instead of the previous section.
    	if(newFragment != null){
            getSupportFragmentManager().beginTransaction()
            		.replace(R.id.fragment_container, newFragment)
            		.commit();    		
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedItem", mSelectedItem);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSelectedItem = savedInstanceState.getInt("selectedItem");
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		EcommApplication.isMainActivityVisible = true;
		// A new receiver object is created on each resume; onPause unregisters whichever instance
		// is current.
		IntentFilter filter = new IntentFilter("ru.belroren.ecomzakaz.ERROR_CODE");
		mReceiver = new NetworkErrorReceiver();
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	  // The toggle handles the home/hamburger tap first; other items fall through to the default
	  // handling.
	  return mDrawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
	}
	
	private void callDownloadService(){
    	// Refuses to start while the background download service runs or a manual download has
    	// already set mManualDownloadsFlg in doInBackground.
    	if(EcommApplication.getInstance().isDownloadServiceRunning() || EcommApplication.mManualDownloadsFlg){
    		EcommApplication.getInstance().showInfoDialog(getResources().getString(R.string.download_already_run), this);
    	} else{
    		mSummary = getResources().getString(R.string.download_summary);
    		DownloadTask task = new DownloadTask(this);
    		runningTask = true;
    		task.execute();
    	}
    }
	
	/**
	 * Overrides the activity title so mTitle is kept; the drawer toggle restores it when the
	 * drawer closes.
	 */
	public void setTitle(CharSequence title){
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

    @Override
    public void onBackPressed() {
    	if(mCountBackPressed > 0) finish();
    	else{
    		Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show();
    		mCountBackPressed++;
    	}
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Preferences are reloaded whatever the result code, so changes saved before the user left
		// settings take effect.
		if(requestCode == REQUEST_PREF) EcommApplication.getInstance().loadDefaultSharedPreferences();			
			
	}
    
    @Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean result = false;
		// The hardware menu key toggles the drawer and consumes the event; other keys get default
		// handling.
		switch(keycode) {
			case KeyEvent.KEYCODE_MENU:
				if(mDrawerLayout.isDrawerOpen(navigation)) mDrawerLayout.closeDrawer(navigation);
				else mDrawerLayout.openDrawer(navigation);			
				result = true;
				break;
			default:
				result = super.onKeyDown(keycode, e);
				break;
		}
		return result;
	}
	
	/**
	 * Holds the activity as its Context for content resolver queries and for creating
	 * TableDownloader instances.
	 */
	class DownloadTask extends AsyncTask<Void,CharSequence,Void>{
		
		private Context mContext;
		
		DownloadTask(Context context){
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Marks a manual download as running so callDownloadService refuses a second one; it
			// is cleared on a failed request, on cancel, and after the loop or a JSON parse error.
			EcommApplication.mManualDownloadsFlg = true;
			JSONObject json = EcommApplication.getInstance().getJsonFromServerUpdate();
			if (json == null){
				Log.i("DownloadTask", "error in request");
				EcommApplication.mManualDownloadsFlg = false;
			}else{
				try {
					JSONArray rows = json.getJSONArray("list");
					int countTables = rows.length();
					int i;
					boolean updateAllTableFlag = false;
					long settingServerTime = 0;
					for (i = 0; i < countTables; i++) {
						// Cancellation is seen only here, before each table, so a table download
						// already under way finishes first.
						if(!runningTask){
							Log.i("DownloadTask", "break");
							EcommApplication.mManualDownloadsFlg = false;
							return null;
						}
						JSONObject jObj = rows.getJSONObject(i);
						String serverTableName = jObj.getString("name");
						long serverUpdateTime = jObj.getLong("update_time");

						//сравниваем время обновления и если нужно, загружаем данные
						ContentResolver contentResolver = mContext.getContentResolver();
						String[] projection = {"*"};
						String selection = "name=?";
						String[] selectionArg = {serverTableName};
						Cursor cursor = contentResolver.query(UpdateTable.CONTENT_URI,
								projection, selection, selectionArg, null);
						// Tables the server lists but that have no local UpdateTable row are
						// skipped entirely.
						if (cursor.moveToFirst()) {
							String description = cursor.getString(cursor.getColumnIndex("description"));
							long updateTime = cursor.getLong(cursor.getColumnIndex("updated_time"));
							//если изменилось время обновления настроек, обновляем все каталоги
							if (serverTableName.equals("settings")){
								if (updateTime < serverUpdateTime) {
									updateAllTableFlag = true;
									settingServerTime = serverUpdateTime;
								}
							}else {
								// When PREF_NEW_DOWNLOAD is false every table is downloaded on
								// each run, regardless of times.
								if (updateTime < serverUpdateTime || updateAllTableFlag || !EcommApplication.PREF_NEW_DOWNLOAD) {
									// Computed before the table downloads, so with 8 tables the
									// first shows 0% and the last shows (7*100)/8 = 87%, never
									// 100%.
									int percent = (i * 100) / countTables;
									publishProgress(percent + "%");
									TableDownloader downloader = new TableDownloader(mContext);
									Boolean result = downloader.download(serverTableName);
									// A line is added for every attempted table, including failed
									// ones, using the downloader's static inserted count.
									mSummary = mSummary + description
											+ ": " + TableDownloader.inserted + "\n";
									// The Boolean may be null; only an explicit true records the
									// new update time and saves common preferences.
									if (result != null && result) {
										EcommApplication.getInstance().setTableUpdateTime(serverTableName, serverUpdateTime);
										EcommApplication.setCatalogsNewFlag(false);
										EcommApplication.mLastDownloadTime = EcommApplication.getCurrDateTimeISO();
										EcommApplication.getInstance().saveCommonPreferences();
									}
								}
							}
						}
						// Closed whether or not a row matched.
						cursor.close();
					}
					// After the loop runs through all tables, i always equals countTables; a
					// cancel returns earlier, so the settings time stays old and the next run
					// again forces every table.
					if (updateAllTableFlag) {
						if (i == countTables) {
							EcommApplication.getInstance().setTableUpdateTime("settings", settingServerTime);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The parse error is appended to the summary, which is still shown in
					// onPostExecute.
					mSummary = mSummary + getResources().getString(R.string.error_parsing);
				}
				EcommApplication.mManualDownloadsFlg = false;
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// Runs after a failed request or a cancel too, showing whatever the summary holds at
			// that point.
			EcommApplication.getInstance().showInfoDialog(mSummary, MainActivity.this);
		}
		
		@Override
		protected void onProgressUpdate(CharSequence... values) {
			// Replaces the dialog message with the latest percentage string, such as "25%".
			downloadProgressDialog.setMessage(values[0]);
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Indeterminate dialog created non-cancelable, then made cancelable by back but not by outside
	 * touches. Cancelling only clears runningTask; the task stops at its next table check and its
	 * summary is still shown afterwards.
	 */
	private void showProgressDialog(){
		downloadProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.download_service),
				getResources().getString(R.string.checking_updates), true, false);
        downloadProgressDialog.setCanceledOnTouchOutside(false);
        downloadProgressDialog.setCancelable(true);
        downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				runningTask = false;
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still on screen before the activity's window goes away.
		dismissProgressDialog();
		super.onDestroy();
	}
	
	private void  dismissProgressDialog(){
        // The null check covers the case where no download was ever started, so no dialog exists.
        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
        	downloadProgressDialog.dismiss();
        }
    }

	public class NetworkErrorReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Maps the broadcast's "error" extra to readable text through the application.
			String error = intent.getExtras().getString("error");
			Toast.makeText(MainActivity.this, EcommApplication.getInstance().getErrorDescription(error),
					Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Non-cancelable, so the user must choose; every button clears the new-catalog flag. "Yes"
	 * starts the download, and the neutral button opens settings under REQUEST_PREF so preferences
	 * reload on return.
	 */
	public void showDialogNewData(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
    			new ContextThemeWrapper(this, R.style.myDialog));
    	alertDialogBuilder
    		.setTitle(getResources().getString(R.string.autodownload_settings))
    		.setMessage(getResources().getString(R.string.new_data_dialog))
			.setCancelable(false)
			.setPositiveButton(R.string.yes_download,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					EcommApplication.setCatalogsNewFlag(false);
					dialog.cancel();
					callDownloadService();
				}
			  });
    	alertDialogBuilder.setNegativeButton(R.string.later_download,new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	EcommApplication.setCatalogsNewFlag(false);
		    	dialog.cancel();				
		    }
    	});
    	alertDialogBuilder.setNeutralButton(R.string.setting_download, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EcommApplication.setCatalogsNewFlag(false);
		    	dialog.cancel();	
		    	Intent i = new Intent(getBaseContext(), UserPreferences.class);
		        startActivityForResult(i, REQUEST_PREF);
			}
		});
    	
    	AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * ACTION_CALL places the call without the dialer confirming; a SecurityException, raised when
	 * the call permission is missing, shows a warning, and any other failure shows the error text
	 * plus the exception message.
	 */
	private void callPhone(String phone){
		try{
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
		} catch(SecurityException e){
			EcommApplication.getInstance().showInfoDialog(getResources().getString(R.string.warning_no_call_permission), this);
		}catch(Exception e){
			EcommApplication.getInstance().showInfoDialog(getResources().getString(R.string.error) + e.getMessage(), this);
		}
	}
}
