/*
 * The power-on step of the list-based setup: the user powers the new speakers on and taps the
 * button. Off Wi-Fi, or on another network than the speakers', the user is asked to join the right
 * one first (WifiSetupHost). The scan for the speakers needs the location permission
 * (RuntimePermissionCallbacks); then PowerOnPollTask looks for them behind a progress dialog. One
 * speaker found opens SetupOneDeviceDetectedActivity, several SetupMultipleDevicesDetectedActivity,
 * none SetupNothingFoundToSetupActivity. A 4001 from the screens after it is passed further up.
 */
package com.solrovia.playfi.setup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

public class SetupPowerOnActivity extends PlayFiAppCompatActivityWithOptions {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupPowerOnActivity - ";

    DeviceRegistry deviceRegistry;

    /** Shown while PowerOnPollTask looks for the speakers; the task dismisses it. */
    ProgressDialog progressDialog;

    /** Told by PowerOnPollTask when its search ended. */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onSearchFinished();
        }
    };

    private RuntimePermissionsHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_message);
        initToolbar();
        deviceRegistry = DeviceRegistry.getInstance();
        deviceRegistry.setContext(getApplicationContext());
        ((TextView) findViewById(R.id.text1)).setText(R.string.Power_On_New_Speakers);
        Button continueButton = (Button) findViewById(R.id.button1);
        continueButton.setText(R.string.Continue);
        continueButton.setOnClickListener(v -> startSetup());
        permissionHelper = new RuntimePermissionsHelper(this, Manifest.permission.ACCESS_FINE_LOCATION,
                new RuntimePermissionCallbacks(this), false, "com.solrovia.playfi.setup.SetupPowerOnActivity");
    }

    /** Asks for the right network, then for the permission, then looks for the speakers. */
    final void startSetup() {
        WifiSetupHost wifiSetupHost = new WifiSetupHost(this);
        if (!ApplicationSingleton.getInstance().isWifiConnected()) {
            wifiSetupHost.showConnectPrompt();
        } else if (deviceRegistry.isConnectedToWrongNetwork()) {
            wifiSetupHost.showSwitchPrompt();
        } else if (permissionHelper.checkPermissions(R.string.Runtime_Permission_Denied_Location)) {
            continueSetup();
        }
    }

    /** Looks for the powered-on speakers behind a progress dialog. */
    final void continueSetup() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.Searching_ellipsis), true, false);
        new Thread(new PowerOnPollTask(this)).start();
    }

    /** Forgets the speakers chosen so far. */
    final void resetSetup() {
        deviceRegistry.cleanup();
    }

    private void onSearchFinished() {
        if (isFinishing()) {
            return;
        }
        int found = deviceRegistry.getListOfDevicesThatNeedToBeSetup().size();
        AppLog.debug(logTag, logPrefix + "speakers found: " + found);
        Class<?> next = found == 0 ? SetupNothingFoundToSetupActivity.class
                : found == 1 ? SetupOneDeviceDetectedActivity.class : SetupMultipleDevicesDetectedActivity.class;
        startActivityForResult(new Intent(this, next), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }
}
