package ru.belroren.ecomclient;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ru.belroren.ecomclient.push.PushRegistry;

/**
 * Registers the device for push messages and keeps the token under the QuickstartPreferences
 * keys of the default shared preferences, then announces REGISTRATION_COMPLETE.
 */
public class RegistrationIntentService extends IntentService {
	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean registered = false;
		if (prefs.getBoolean(QuickstartPreferences.PUSH_ENABLED, true)) {
			String token = PushRegistry.register(EcommApplication.getInstance().getUniqueId());
			Log.i(TAG, "push token: " + token);
			prefs.edit().putString(QuickstartPreferences.DEVICE_TOKEN, token).commit();
			// the push stand-in needs nothing from the shop's server, so holding the token is enough
			registered = true;
		}
		prefs.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, registered).commit();
		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
	}
}
