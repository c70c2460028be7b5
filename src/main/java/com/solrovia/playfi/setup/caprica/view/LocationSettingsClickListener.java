package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Settings" of the location dialog of the other-network confirm screen: opens the location
 * settings.
 */
class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final OtherNetworkConfirmFragment fragment;

    LocationSettingsClickListener(OtherNetworkConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
