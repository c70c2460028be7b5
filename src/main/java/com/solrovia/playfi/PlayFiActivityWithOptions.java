package com.solrovia.playfi;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.PlayFiActivity;

/**
 * Base of the app's screens without the AppCompat action bar: the up button goes back, and the
 * screen closes itself when the close broadcast names its service (or names none).
 */
public class PlayFiActivityWithOptions extends PlayFiActivity {

	private CloseActivityReceiver closeReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		closeReceiver = new CloseActivityReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
				new IntentFilter(PlayFiAppCompatActivityWithOptions.CLOSE_ACTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		if (closeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
		super.onDestroy();
	}

	/** The up button of the action bar goes back. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes this screen.
	 * @param reason why, for the log
	 */
	public void closeActivity(String reason) {
		AppLog.log(AppLog.TAG, getLocalClassName() + " closeActivity - " + reason);
		finish();
	}

	/**
	 * Goes back to the home screen (the launcher activity, which stays the one below every other),
	 * handing it the extras (e.g. ResetToMainMenu, UpdateAvailable).
	 */
	public void startHomeActivity(Bundle extras) {
		android.content.Intent home = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (home == null) {
			return;
		}
		home.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (extras != null) {
			home.putExtras(extras);
		}
		startActivity(home);
	}

	/** @return the key that the close broadcast names to close this screen, or null */
	public String getServiceRootActivityKey() {
		return null;
	}
}
