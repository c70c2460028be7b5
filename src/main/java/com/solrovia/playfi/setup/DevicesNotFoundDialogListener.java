/*
 * Answers a button in the devices-not-found dialog by opening the system Wi-Fi settings, or the
 * wider wireless settings page when the system helper asks for it. The settings screen is started
 * for a result with request code 0, so the screen gets control back when the user returns.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Launches the system Wifi settings menu for the user to switch networks before trying again.
 */
class DevicesNotFoundDialogListener implements DialogInterface.OnClickListener {

    private final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundDialogListener(SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Intent intentToLaunchWifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);

        // Wi-Fi settings is the default, and the helper's answer can only switch it to the
        // wireless settings page.
        if (activity.systemHelper.shouldOpenWirelessSettings()) {
            intentToLaunchWifiSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }

        activity.startActivityForResult(intentToLaunchWifiSettings, 0);
    }
}
