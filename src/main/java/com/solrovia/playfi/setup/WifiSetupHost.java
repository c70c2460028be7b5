/*
 * The Wi-Fi prompts of the power-on step: off Wi-Fi the user is asked to join a network
 * (WifiPromptDialogListener), on another network than the speakers' to switch to theirs
 * (WifiSettingsDialogListener). Both open the phone's Wi-Fi settings for the activity's result;
 * cancel leaves the user on the power-on screen.
 */
package com.solrovia.playfi.setup;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;

class WifiSetupHost {

    final SetupPowerOnActivity activity;

    WifiSetupHost(SetupPowerOnActivity activity) {
        this.activity = activity;
    }

    void showConnectPrompt() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.Connect_To_Wifi)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new WifiPromptDialogListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void showSwitchPrompt() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.Connect_To_Proper_Wifi)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new WifiSettingsDialogListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
