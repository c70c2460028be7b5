package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Settings" of the location dialog of the confirm-settings screen: opens the location settings.
 */
class OpenSettingsListener implements DialogInterface.OnClickListener {
    final ConfirmSettingsFragment fragment;

    OpenSettingsListener(ConfirmSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
