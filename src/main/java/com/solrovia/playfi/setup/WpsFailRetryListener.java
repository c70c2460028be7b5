/*
 * Handles the retry button on the WPS failure screen. It marks the first setup device as selected
 * and, when the device manager reports that setup has started, opens the WPS screen again for a
 * result.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.sdk.setup.SetupDevice;

import java.util.List;

/**
 * Allows the user to attempt WPS again.
 */
class WpsFailRetryListener implements View.OnClickListener {

    private final SetupWpsConnectionFailActivity activity;

    WpsFailRetryListener(SetupWpsConnectionFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        List<SetupDevice> devices = activity.deviceManager.getSetupDevices();

        // With no devices nothing is marked, yet starting setup is still attempted below.
        if (devices.size() > 0){
            // Mark the first setup device as selected
            devices.set(0, activity.deviceManager.markSelected(devices.get(0), true));
        }

        // If startSetup returns false, the click has no further effect.
        if (activity.deviceManager.startSetup((SetupDevice) null)) {
            Intent wpsIntent = new Intent(view.getContext(), SetupWpsPlayFiActivity.class);
            activity.startActivityForResult(wpsIntent, 0);
        }
    }
}
