package ru.belroren.ecomclient;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * IntentIntegrator for a support Fragment: the scan result comes back to the fragment's
 * onActivityResult with IntentIntegrator.REQUEST_CODE.
 */
public class FragmentIntentIntegrator extends IntentIntegrator {

	private final Fragment mFragment;

	public FragmentIntentIntegrator(Fragment fragment) {
		super(fragment.getActivity());
		mFragment = fragment;
	}

	@Override
	protected void startActivityForResult(Intent intent, int code) {
		mFragment.startActivityForResult(intent, code);
	}
}
