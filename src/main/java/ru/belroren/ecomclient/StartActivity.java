/*
 * Entry screen that routes the user at start-up. onCreate starts RegistrationIntentService, clears
 * history and warns when offline. It then opens ProviderActivity when no login is stored, or
 * requests user data and moves to MainActivity. onActivityResult chains the login and information
 * screens by request code: 1 for login, 2 for the wrong-credentials message, 3 for putting off
 * registration. A broadcast receiver, registered only between onResume and onPause, handles
 * registration status the same way.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

public class StartActivity extends Activity
{

	private static final String TAG = "StartActivity";
	private HTTPNotifyReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Intent i = new Intent(this, RegistrationIntentService.class);
		startService(i);

		EcommApplication.getInstance().deleteHistory();
                
		// No connection only shows a toast; start-up continues either way.
		if (!isNetworkAvailable()) {
			Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
		}
		EcommApplication.mOldLogin = EcommApplication.LOGIN;
		EcommApplication.mOldPassword = EcommApplication.PASSWORD;

        // result is fixed at 2, so only the branch shared by cases 1 and 2 runs.
        int result = 2;
        switch (result)
        {
            case 0 :
                EcommApplication.getInstance().askForSelf();
                break;
            case 1 :
            case 2 :
                if(EcommApplication.LOGIN.equals(""))
                {
                    Intent intent = new Intent(StartActivity.this, ProviderActivity.class);
                    startActivity(intent);
                    StartActivity.this.finish();
                }
                else
                {
                    EcommApplication.getInstance().askForSelf();
                    callMainActivity();
                }
                break;
        }

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) 
		{
			case 1 : //email+pass
				if (resultCode == RESULT_OK) // проагинились - стартуем главную активити
				{
					// Expects the login screen to return extras with a result string: ok opens the
					// main screen, 2 reports wrong credentials, and anything else offers to
					// register later.
					Bundle b = data.getExtras();
					if (b.getString("result").equals("ok"))
					{
						callMainActivity();
					}
					else if (b.getString("result").equals("2")) //неверный логи-пасс
					{
						Intent intent = new Intent(StartActivity.this, InformationActivity.class);
						intent.putExtra("message", R.string.login_password_wrong);
						startActivityForResult(intent, 2);
					}
					else // сервак не ответил
					{
						Intent intent = new Intent(StartActivity.this, InformationActivity.class);
						intent.putExtra("message", R.string.register_later);
						startActivityForResult(intent, 3);
					}
				}
				else if (resultCode == RESULT_CANCELED)//пользователь нажал мне лень
				{
					Intent intent = new Intent(StartActivity.this, InformationActivity.class);
					intent.putExtra("message", R.string.register_later);
					startActivityForResult(intent, 3);
				}
			break;

			case 2 //не ввод пароля
				: {
				// After the wrong-credentials message closes, the login screen opens again under
				// code 1, so the cycle repeats until login succeeds or is cancelled.
				Intent intent = new Intent(StartActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
				break;
			}

			case 3 : //отказ от регистрации
				// Leaves LOGIN empty, which is the value onCreate checks before sending the user
				// to ProviderActivity.
				EcommApplication.LOGIN = "";
				EcommApplication.PASSWORD = "";
				EcommApplication.getInstance().saveCommonPreferences();
				callMainActivity();
				break;
		}
	}

	private void callMainActivity()
	{
		// Settings are requested before MainActivity starts, and this activity finishes so it does
		// not stay on the back stack.
		EcommApplication.getInstance().askForSettings();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		StartActivity.this.finish();
	}

	private boolean isNetworkAvailable()
	{
		String service = Context.CONNECTIVITY_SERVICE;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(service);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// Having no active network and having one that is not connected both count as offline.
		if (networkInfo == null || !networkInfo.isConnected()) 
		{
			return false;
		}
		return true;
	}


	@Override
	protected void onPause() 
	{
		// Pairs with the registration in onResume; each time the screen comes forward, a new
		// receiver is made.
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("ru.belroren.ecomzakaz.REGISTRATION_STATUS");
		mReceiver = new HTTPNotifyReceiver();
		registerReceiver(mReceiver, intentFilter);
	}

	public class HTTPNotifyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			
			if (intent.getExtras().getString("result").equals("ok"))
			{
				callMainActivity();
			}
			else
			{
				Intent newIntent = new Intent(StartActivity.this, InformationActivity.class);
				newIntent.putExtra("message", R.string.login_password_wrong);
				startActivityForResult(newIntent, 2);
			}
		}
		
	}

}
