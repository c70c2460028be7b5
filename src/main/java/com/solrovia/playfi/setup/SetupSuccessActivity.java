/*
 * Has no layout of its own: onCreate goes straight to continueAfterSetup, which looks at the
 * pending devices left by setup and opens the next screen. If the first pending device has any
 * update status, the home screen opens with an update-available flag, and optional updates are
 * prepared and deferred first. Otherwise, when there are pending devices, ChromecastActivity opens
 * if the list has such a device or if the first device is capable but not yet configured. In the
 * remaining cases, pending devices are cleared and home is reset to the main menu.
 */
package com.solrovia.playfi.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;

import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiActivityWithOptions;
import com.solrovia.playfi.chromecast.ChromecastActivity;
import com.solrovia.playfi.chromecast.util.ChromecastDeviceUtils;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;

import java.util.List;

public class SetupSuccessActivity extends PlayFiActivityWithOptions {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupSuccessActivity - ";

    private DeviceRegistry deviceRegistry;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.debug(logTag, logPrefix + "onActivityResult called " + resultCode);
		// A cancelled child result ends setup: 4001 is passed up without calling super.
		if (resultCode == Activity.RESULT_CANCELED) {
			AppLog.debug(logTag, logPrefix + "onActivityResult RESULT_CANCELED");
            setResult(4001);
			finish();
		} else {
			AppLog.debug(logTag, logPrefix + "onActivityResult everything else");
			super.onActivityResult(requestCode, resultCode, data);
			// Results 4001 and 4003 are both turned into 4001 for the caller; for any other code
			// this screen finishes with its current result.
			if (resultCode == 4001
					|| resultCode == 4003) {
				AppLog.debug(logTag, logPrefix + "onActivityResult FINISH_PREVIOUS_SETUP_ACTIVITIES");
				setResult(4001);
				finish();
			}
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug(logTag, logPrefix + "onCreate()");
		
		try {
	        super.onCreate(savedInstanceState);
		} catch (NullPointerException e) {
			AppLog.error(logTag, logPrefix + e.getMessage());
		}
        deviceRegistry = DeviceRegistry.getInstance();
		continueAfterSetup();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The parent's options menu is not built; true is returned with nothing added.
		return true;
    }

    /**
     * Once the setup flow is complete, check for updates and move on to the next screen.
     */
	private void continueAfterSetup() {
		ApplicationSingleton applicationSingleton = ApplicationSingleton.getInstance();

        // Check for an update
        UpdateManager updateManager = UpdateManager.getInstance();
        final List<PlayFiDevice2> listOfDevices = applicationSingleton.getPendingDevices();
        // Only the first pending device decides whether the update path is taken.
        UpdateStatus updateType = updateManager.getUpdateType(listOfDevices.get(0));
        if (updateType != UpdateStatus.NO_UPDATE) {
            boolean bMandatoryUpdate = false;
            // These four statuses count as mandatory; any other status besides NO_UPDATE is
            // optional, and it is prepared and then deferred before going home.
            if (updateType == UpdateStatus.MANDATORY_UPDATE ||
                updateType == UpdateStatus.NO_LONGER_SUPPORTED ||
                updateType == UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY ||
                updateType == UpdateStatus.RECOVERY_UPDATE) {
                bMandatoryUpdate = true;
            }
            AppLog.info(logTag, logPrefix + "updateType: " + updateType + ", bMandatoryUpdate: " + bMandatoryUpdate);
            if (!bMandatoryUpdate) {
                SetupUtils.prepareOptionalUpdate();
                SetupUtils.deferOptionalUpdate();
            }
            Bundle bundle = new Bundle();
            // In both the mandatory and optional cases, home opens with the update-available flag,
            // and 4001 tells the caller to end the setup chain.
            bundle.putBoolean("com.solrovia.playfi.UpdateAvailable", true);
            startHomeActivity(bundle);
            setResult(4001);
            finish();
        } else {
            final List<PlayFiDevice2> devices = applicationSingleton.getPendingDevices();
            if (devices.size() > 0) {
                // If the devices include Chromecast devices, open the Chromecast screen.
                if (ChromecastDeviceUtils.hasChromecastDevice(devices)) {
                    Bundle args = new Bundle();
                    args.putBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", true);
                    ActivityLauncher.launch(SetupSuccessActivity.this, ChromecastActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, args);
                    finishAfterTransition();
                } else {
                    try {
                        // Otherwise only the first device is checked; if it is capable but not yet
                        // configured, ChromecastActivity opens without extras.
                        if (devices.get(0).isChromecastCapable() && !(SetupUtils.isChromecastConfigured(devices.get(0)))) {
                            ActivityLauncher.launch(this, ChromecastActivity.class, ActivityLauncher.TransitionType.ZOOM_IN);
                            finishAfterTransition();
                        } else {
                            // Pending devices are cleared only on the paths that go straight to a
                            // reset home screen.
                            applicationSingleton.clearPendingDevices();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
                            this.startHomeActivity(bundle);
                            finishAfterTransition();
                        }
                    } catch (PlayFiDevice2.DeviceException e) {
                        // A DeviceException from the capability check falls back to the same
                        // reset-to-main-menu path, and the stack trace is printed afterwards.
                        applicationSingleton.clearPendingDevices();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
                        this.startHomeActivity(bundle);
                        finishAfterTransition();
                        e.printStackTrace();
                    }
                }
            }
        }
	}
}
