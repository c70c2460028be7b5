/*
 * Shows a setup screen that waits for Wi-Fi to be connected and then announces, at most once per
 * attach, that this step is done. While the fragment is resumed, a PollingThread is built with the
 * handler and a 1000 ms interval, and every message the handler gets calls notifyCompleteIfReady.
 * That method checks ApplicationSingleton.isWifiConnected and sends the completion intent. One
 * button opens the system Wi-Fi or wireless settings. The other either sends the video intent at
 * once or starts a loader through WifiLoaderCallbacks, which shows a please-wait dialog while it
 * runs; both the loader flag and the dialog are saved and restored across recreation.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.BaseFragment;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * This fragment is used during the setup process to allow the user to configure wifi if it is not already done so.
 * <p/>
 * The activity that attaches this fragment will be notified when wifi has been configured to proceed onwards.
 *
 */
public class WifiFragment extends BaseFragment {
	//Broadcast Managers
	private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

	//Listeners
	private PollingThread pollingThread;
	/**
	 * Holds this fragment only weakly and is created in onAttach, so it already exists when
	 * onResume passes it to the PollingThread.
	 */
	private WifiFragmentHandler handler;

	//Other Variables
	private ApplicationSingleton setupState;
	/**
	 * Guards against a second completion intent; onAttach resets it, so a fragment that is
	 * attached again can announce again.
	 */
	private boolean completeSent;
	/**
	 * True from startLoader until WifiLoaderCallbacks.onLoadFinished clears it, which is why it is
	 * not private. It is saved as "loader_initialized" so createView can restart the loader after
	 * recreation.
	 */
	boolean loaderInitialized;
	/**
	 * Built lazily by showPleaseWaitDialog; null means no dialog exists.
	 */
	private ProgressDialog pleaseWaitDialog;
	private Unbinder unbinder;

	/**
	 * These fields are filled by WifiFragment_ViewBinding and set back to null by its unbind, so
	 * they are not private and are only valid between createView and onDestroyView.
	 */
	ImageView mErrorIcon;
	TextView mTextView1;


	Button mButton2;

	/**
	 * Broadcasts that this fragment is complete once wifi has been configured.
	 * <p/>
	 * Will only notify completion once regardless of how many times this is called.
	 */
	private synchronized void notifyCompleteIfReady() {
		// Called both from onResume and from every handler message; synchronized so the test and
		// set of completeSent happen as one step for all callers.
		if(setupState.isWifiConnected()) {
			if(!completeSent) {
				completeSent = true;
				Intent intent = new Intent();
				intent.setAction("com.solrovia.playfi.speaker.startup.wifi_fragment_complete");
				// While Wi-Fi is down nothing is sent and completeSent stays false, so each later
				// poll message tries again.
				localBroadcastManager.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Setting the field to null makes the next showPleaseWaitDialog build a new dialog;
	 * WifiLoaderCallbacks calls this when loading ends.
	 */
	final void dismissPleaseWaitDialog() {
		if (pleaseWaitDialog != null) {
			pleaseWaitDialog.dismiss();
			pleaseWaitDialog = null;
		}
	}

	/**
	 * Reuses an existing dialog, so calling this twice (restore plus onCreateLoader) shows one
	 * dialog, not two.
	 */
	final void showPleaseWaitDialog() {
		if (pleaseWaitDialog == null) {
			pleaseWaitDialog = new ProgressDialog(getActivity());
			pleaseWaitDialog.setIndeterminate(true);
			// The user cannot cancel the dialog; only dismissPleaseWaitDialog or onDestroy close
			// it.
			pleaseWaitDialog.setCancelable(false);
			//This eats the search key event
			pleaseWaitDialog.setOnKeyListener(new WifiKeyListener(this));
			pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
		}
		pleaseWaitDialog.show();
	}

	private void startLoader() {
		// The flag is set before the loader is requested, so a save that happens while loading
		// records it.
		loaderInitialized = true;
		// Id 4000 is the same id WifiLoaderCallbacks.onLoadFinished passes to getLoaderManager().a, so both calls
		// refer to one loader.
		this.getLoaderManager().initLoader(4000, null, new WifiLoaderCallbacks(this));

	}

	/*********************************
	 * Life-cycle Methods
	 ********************************/

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bound fields and click listeners; the binding throws if it is unbound a
		// second time.
		unbinder.unbind();
	}

	@Override
	public void onPause() {
		AppLog.debug(logTag, "onPause()");
		// Stops completion checks while paused; onResume starts a new thread.
		if(pollingThread != null) {
			pollingThread.stopPolling();
			pollingThread = null;
		}
		super.onPause();
	}

    @Override
    public void onResume() {
        AppLog.debug(logTag, "onResume()");
        super.onResume();

		// Checks at once on resume, for example on return from the settings screen, instead of
		// waiting for the first poll message.
		notifyCompleteIfReady();

		// The null check keeps a second thread from starting if onResume runs again without
		// onPause.
		if(pollingThread == null) {
			pollingThread = new PollingThread(handler, 1000L, "WifiFragment Thread");
			pollingThread.start();
		}
    }

	@Override
	protected String getLogTag() {
		return "WifiFragment";
	}

	@Override
	protected boolean shouldShowTitle() {
		return true;
	}

	@Override
	protected boolean isHomeAsUpEnabled() {
		return false;
	}

	@Override
	protected boolean isActionBarEnabled() {
		return true;
	}

	@Override
	protected Drawable createBackgroundDrawable() {
		return androidx.core.content.ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
	}

	@Override
	protected int getLayoutId2() {
		return R.style.Theme_Brandable_Modular;
	}

	@Override
	public void onDestroy() {
		AppLog.debug(logTag, "onDestroy()");
		// Repeats the stop done in onPause; if onPause already cleared the field, the null check
		// skips it.
		if(pollingThread != null) {
			pollingThread.stopPolling();
			pollingThread = null;
		}
		super.onDestroy();
		// Closes the dialog so it does not outlive the fragment.
		if (pleaseWaitDialog != null) {
			pleaseWaitDialog.dismiss();
			pleaseWaitDialog = null;
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Reset on each attach so a new completion can be sent.
		completeSent = false;
		setupState = ApplicationSingleton.getInstance();
		localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
		// Built here so that the handler exists before onResume needs it.
		handler = new WifiFragmentHandler(this);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		outState.putBoolean("loader_initialized", loaderInitialized);
		// This key is written only when a dialog object exists; a missing key reads as false in
		// createView.
		if(pleaseWaitDialog != null) {
			outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
		}
    }

	/*********************************
	 * Class Methods
	 ********************************/

    @Override
    protected View createView(Context activity, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater i = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = i.inflate(R.layout.startup_fragment_wifi, container, false);
		unbinder = ButterKnife.bind(this, view);

        // The saved state is present only when the fragment is recreated, so a first start skips
        // the restore.
        if(savedInstanceState != null) {
            loaderInitialized = savedInstanceState.getBoolean("loader_initialized");

            // Restarts a loader that was running when the state was saved.
            if(loaderInitialized) {
                startLoader();
            }

			boolean pleaseWaitDialogShowing = savedInstanceState.getBoolean("please_wait_dialog");
			AppLog.debug(logTag, "pleaseWaitDialogShowing: " + pleaseWaitDialogShowing);
			if (pleaseWaitDialogShowing) {
				showPleaseWaitDialog();
			}
		}

		// mButton2 starts hidden in every new view, whether restored or not.
		mButton2.setVisibility(View.GONE);

		return view;
    }

	public void playFiDtsVideo() {
		// Both files are expected under <external storage>/Android/data/<package name>/, and both
		// must exist to skip loading.
		String fileName = Environment.getExternalStorageDirectory().toString() + "/Android/data/" +  getThemedContext().getPackageName() + "/playfi_video.mp4";
		String imageFileName = Environment.getExternalStorageDirectory().toString() + "/Android/data/" +  getThemedContext().getPackageName() + "/playfi_image.png";
		File file = new File(fileName);
		File imageFile = new File(imageFileName);

		// If the video and image files exist already, show the video directly;
		// otherwise load them first.
		if(file.exists() && imageFile.exists()) {
			Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
			// WifiLoaderCallbacks.onLoadFinished sends this same action after loading, so both
			// branches end with this intent.
			getBroadcastManager().sendBroadcast(intent);
		}
		else {
			// If either file is missing, startLoader runs instead, and its callbacks send the
			// intent when loading finishes.
			startLoader();
		}
	}

	public void viewWifi() {
		AppLog.debug(getLogTag(), "viewWifi()");
		//By default, launch the Android wifi settings.
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// The controller's preference replaces the Wi-Fi settings screen with the general wireless
		// settings screen.
		if(PlayFiController.getInstance().prefersWirelessSettings()) {
			//Otherwise show the general Wireless Settings instead.
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		}
		// Request code 0 is used to launch the settings screen.
		startActivityForResult(intent, 0);
	}

	// ////////////////////
	// Inner Class
	// ////////////////////

	private static class WifiFragmentHandler extends Handler {
		/**
		 * Weak, so pending messages don't keep a destroyed fragment alive; once it is collected,
		 * messages are ignored.
		 */
		private final WeakReference<WifiFragment> fragmentRef;

		@Override
		public void handleMessage(Message msg) {
			// The message content is never read; any message at all triggers a completion check.
			WifiFragment fragment = fragmentRef.get();

			if(fragment != null) {
				fragment.notifyCompleteIfReady();
			}
		}

		private WifiFragmentHandler(WifiFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}
	}
}
