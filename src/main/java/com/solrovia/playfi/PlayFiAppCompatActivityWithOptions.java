package com.solrovia.playfi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;

/**
 * Base of the app's screens with an action bar: the up button goes back, a screen may turn off
 * its action bar, back button or options menu, and a screen closes itself when the close
 * broadcast names its service (or names none).
 */
public class PlayFiAppCompatActivityWithOptions extends PlayFiAppCompatActivity {

	/** Broadcast (local) that asks screens to close. */
	public static final String CLOSE_ACTIVITY_ACTION = "com.solrovia.playfi.action.close_activity";

	/** Extra of the close broadcast: the root key of the screens to close; none closes all. */
	public static final String CLOSE_ACTIVITY_EXTRA = "com.solrovia.playfi.extra.close_activity";

	private BroadcastReceiver closeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		closeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (isFinishing() || !CLOSE_ACTIVITY_ACTION.equals(intent.getAction())) {
					return;
				}
				String extra = intent.getStringExtra(CLOSE_ACTIVITY_EXTRA);
				String key = getServiceRootActivityKey();
				if (extra == null) {
					closeActivity(CLOSE_ACTIVITY_ACTION + " with NULL extra.");
				} else if (key != null && extra.contentEquals(key)) {
					closeActivity(CLOSE_ACTIVITY_ACTION + " with non-NULL extra.");
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter(CLOSE_ACTIVITY_ACTION));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (shouldShowActionBar()) {
				actionBar.setDisplayHomeAsUpEnabled(shouldShowBackButton());
			} else {
				actionBar.hide();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (closeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return isOptionsMenuEnabled() && super.onCreateOptionsMenu(menu);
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
	 * @return the key that the close broadcast names to close this screen: its service name, else
	 * the key of its service type, else null
	 */
	public String getServiceRootActivityKey() {
		String name = getServiceName();
		if (name == null && getServiceType() != null) {
			name = ApplicationSingleton.getInstance().getActivityName(getServiceType());
		}
		return name;
	}

	/** @return the name of the service whose root screen this is, or null */
	protected String getServiceName() {
		return null;
	}

	/** @return the music service whose root screen this is, or null */
	protected ApplicationSingleton.ServiceType getServiceType() {
		return null;
	}

	/** @return whether the screen shows its options menu */
	protected boolean isOptionsMenuEnabled() {
		return true;
	}

	/** @return whether the screen shows its action bar */
	protected boolean shouldShowActionBar() {
		return true;
	}

	/** @return whether the action bar shows the up button */
	protected boolean shouldShowBackButton() {
		return true;
	}
}
