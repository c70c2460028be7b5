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
		return getServiceTitle();
	}

	/** The same; the services' screens name this hook getServiceTitle, getActivityName or getSourceName. */
	protected String getServiceTitle() {
		return getActivityName();
	}

	protected String getActivityName() {
		return getSourceName();
	}

	protected String getSourceName() {
		return null;
	}

	/** @return the music service whose root screen this is, or null */
	protected ApplicationSingleton.ServiceType getServiceType() {
		return getSourceType();
	}

	/** The same, under the name that some services' screens give it. */
	protected ApplicationSingleton.ServiceType getSourceType() {
		return null;
	}

	/** @return whether the screen shows its options menu */
	protected boolean isOptionsMenuEnabled() {
		return true;
	}

	/**
	 * Opens the main menu: the app's launcher screen, brought back to the front.
	 * @param transition the transition between the screens
	 * @param extras extras for the main menu, may be null
	 */
	public void launchMainMenu(ActivityLauncher.TransitionType transition, Bundle extras) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		ActivityLauncher.applyTransition(this, transition);
	}

	/** Goes back to the main menu (the speaker list); the caller finishes its screen. */
	protected void returnToMainMenu() {
		launchMainMenu(ActivityLauncher.TransitionType.ZOOM_OUT, null);
	}

	/** Opens the speaker list (the main menu), where the user picks the zone and its speakers. */
	public void launchPrimarySelection(ActivityLauncher.TransitionType transition) {
		launchMainMenu(transition, null);
	}

	/** @return whether the screen shows its action bar */
	protected boolean shouldShowActionBar() {
		return true;
	}

	/** @return whether the action bar shows the up button */
	protected boolean shouldShowBackButton() {
		return true;
	}

	/**
	 * Makes the layout's toolbar (R.id.toolbar) the action bar of this screen; under a theme that
	 * brings its own action bar, the toolbar is hidden instead.
	 */
	protected void initToolbar() {
		android.view.View toolbar = findViewById(com.dish.playfi.R.id.toolbar);
		if (toolbar instanceof androidx.appcompat.widget.Toolbar) {
			if (getSupportActionBar() == null) {
				setSupportActionBar((androidx.appcompat.widget.Toolbar) toolbar);
			} else {
				toolbar.setVisibility(android.view.View.GONE);
			}
		}
	}

	/** The same as {@link #initToolbar()}, under the name that the services' screens call. */
	protected void setupToolbar() {
		initToolbar();
	}

	/** The same, under the names that other services' screens call. */
	protected void initViews() {
		initToolbar();
	}

	protected void setupViews() {
		initToolbar();
	}

	/** @return whether the screen goes without the master volume footer */
	protected boolean hasNoFooter() {
		return false;
	}

	/** Shows the action bar again as the screen on top wants it: up button and options menu. */
	public void refreshActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && shouldShowActionBar()) {
			actionBar.setDisplayHomeAsUpEnabled(shouldShowBackButton());
		}
		invalidateOptionsMenu();
	}

	/** Sets the result of this screen: OK, with the given extras. */
	public void setResultExtras(Bundle extras) {
		setResult(RESULT_OK, new Intent().putExtras(extras == null ? new Bundle() : extras));
	}

	/** Goes back to the main menu with the given extras and closes this screen. */
	public void finishWithTransition(ActivityLauncher.TransitionType transition, Bundle extras) {
		setResultExtras(extras);
		launchMainMenu(transition, extras);
		finish();
	}
}
