/*
 * Shown when exactly one new speaker was found: its button (OneDeviceClickListener) selects it and
 * opens the WPS screen. A 4001 from the screens after it is passed further up.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;

/**
 * Lays out the one-device screen, takes the shared DeviceRegistry instance and gives this activity
 * to OneDeviceClickListener for the continue button. Results from the screens it starts come back
 * through onActivityResult, where only 4001 closes this screen and hands the same code to its
 * caller.
 */
public class SetupOneDeviceDetectedActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Holds the DeviceRegistry singleton. It is null until onCreate assigns it.
     */
    DeviceRegistry setupManager;

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupOneDeviceDetectedActivity - ";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(logTag, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel from the next screen, leaves this screen open,
        // so the user can tap continue again.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_activity_one_device_detected);
        initToolbar();
        setupManager = DeviceRegistry.getInstance();

        Button continueButton = (Button) findViewById(R.id.button1);
        continueButton.setOnClickListener(new OneDeviceClickListener(this));
    }
}
