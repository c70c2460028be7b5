/*
 * Opens Wi-Fi settings from the connect-to-Wi-Fi dialog of MultipleDevicesContinueListener. It
 * switches to the wider wireless settings screen when deviceRegistry.shouldOpenWirelessSettings returns
 * true.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WirelessSettingsDialogListener implements DialogInterface.OnClickListener
{
    final MultipleDevicesContinueListener owner;
    WirelessSettingsDialogListener(final MultipleDevicesContinueListener mdc) {
        owner = mdc;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (owner.activity.deviceRegistry.shouldOpenWirelessSettings()) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        // Request code 0 starts it for a result from the activity, not from the dialog.
        owner.activity.startActivityForResult(intent, 0);
    }
}
