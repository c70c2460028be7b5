/*
 * Opens the system Wi-Fi settings for a dialog button on a Wi-Fi setup host, switching to the
 * wider wireless settings when the host activity's device registry asks for them. The settings
 * screen is started for a result with request code 0 from the host's activity.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Launches the Wifi settings menu for the user to change Wifi networks before proceeding.
 */
class WifiPromptDialogListener implements DialogInterface.OnClickListener {

    private final WifiSetupHost host;

    WifiPromptDialogListener(WifiSetupHost host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Intent intentToLaunchWifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);

        // Wi-Fi settings stays the target unless the registry says otherwise, and the pressed
        // button is not checked.
        if (host.activity.deviceRegistry.shouldOpenWirelessSettings()){
            intentToLaunchWifiSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }

        host.activity.startActivityForResult(intentToLaunchWifiSettings, 0);
    }
}
