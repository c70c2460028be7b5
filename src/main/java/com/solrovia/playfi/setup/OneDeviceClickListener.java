/*
 * On a click, marks the first device in the setup manager's list as selected. It then asks the
 * manager to start setup and opens the WPS screen for a result only when the manager reports that
 * setup started.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.sdk.setup.SetupDevice;

import java.util.List;

/**
 * Selects the first setup device and, if setup can proceed, opens the WPS PlayFi screen.
 */
class OneDeviceClickListener implements View.OnClickListener {

    private final SetupOneDeviceDetectedActivity activity;

    OneDeviceClickListener(SetupOneDeviceDetectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        List<SetupDevice> devices = activity.setupManager.getSetupDevices();

        if (devices.size() > 0){
            // markSelected returns the device to keep, so the list slot is overwritten with it. An
            // empty list skips selection but still tries to start setup.
            devices.set(0, activity.setupManager.markSelected(devices.get(0), true));
        }

        // A null device is passed, and if startSetup returns false the click does nothing further.
        if (activity.setupManager.startSetup((SetupDevice) null)) {
            Intent wpsIntent = new Intent(view.getContext(), SetupWpsPlayFiActivity.class);
            activity.startActivityForResult(wpsIntent, 0);
        }
    }
}
