/*
 * Login screen that collects an email and password and returns a result when a broadcast arrives.
 * Confirm stores both in EcommApplication's static LOGIN and PASSWORD and calls askForSelf. A
 * broadcast matching the filter's action then ends the activity with RESULT_OK and that
 * broadcast's extras. Cancel ends it with RESULT_CANCELED. The receiver is only registered between
 * onResume and onPause.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class LoginActivity extends Activity {
	private final static String TAG = "LoginActivity";

	private Activity mActivity = null;
	private EditText editTextEmail = null;
	private EditText editTextPassword = null;
    private Button mYesButton;
    private Button mNoButton;
    private HTTPNotifyReceiver mReceiver;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.login);
	    setTitle(R.string.registration);
		mActivity = this;
		editTextEmail = (EditText)findViewById(R.id.editTextEmail);
		editTextPassword = (EditText)findViewById(R.id.editTextPassword);
		
		mYesButton = (Button)findViewById(R.id.buttonYes);
		mYesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both fields must be non-empty; otherwise a toast is shown and no request starts.
				if(editTextEmail.getText().toString().equals("")||editTextPassword.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, R.string.form_not_complete, Toast.LENGTH_LONG).show();
					return;
				}

		        // Disabled so repeated taps do not start more requests.
		        mYesButton.setEnabled(false);
		        // Credentials go into static fields on EcommApplication before askForSelf is
		        // called.
		        EcommApplication.LOGIN = editTextEmail.getText().toString();
		        EcommApplication.PASSWORD = editTextPassword.getText().toString();
				EcommApplication.getInstance().askForSelf();
			}
		});

		mNoButton = (Button)findViewById(R.id.buttonNo);
		mNoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
		    	Intent mIntent = new Intent();
		    	setResult(RESULT_CANCELED, mIntent);
		    	finish();
			}
		});
		
	}


	@Override
	protected void onPause() {
		// Removes the receiver registered in onResume; each resume creates a new one.
		unregisterReceiver(mReceiver);
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter("ru.belroren.ecomzakaz.REGISTRATION_STATUS");
        mReceiver = new HTTPNotifyReceiver();
        registerReceiver(mReceiver, filter);
	}

	
	public class HTTPNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent mIntent = new Intent();
			// Copies every extra from the broadcast; the result is RESULT_OK whatever those extras
			// contain.
			mIntent.putExtras(intent.getExtras());
			mActivity.setResult(RESULT_OK, mIntent);
			// Calls the enclosing activity's finish through the inner class.
			finish();
		}
	}
}
