/*
 * Opens the system Wi-Fi settings from the proper-Wi-Fi dialog built in
 * MultipleDevicesContinueListener. It opens the broader wireless settings instead when the
 * activity's device registry asks for them.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WifiSettingsDialogListener2 implements DialogInterface.OnClickListener
{
    final MultipleDevicesContinueListener owner;
    WifiSettingsDialogListener2(final MultipleDevicesContinueListener mdc) {
        owner = mdc;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (owner.activity.deviceRegistry.shouldOpenWirelessSettings()) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        // Started for a result from the activity, not the dialog, so returning from settings lands
        // back in that activity.
        owner.activity.startActivityForResult(intent, 0);
    }
}
