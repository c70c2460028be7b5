package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * "Settings" of the dialog shown when location access was refused: opens this app's settings,
 * where the permission can be granted.
 */
class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final SelectNetworkFragment fragment;

    OpenSettingsClickListener(SelectNetworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
        fragment.startActivity(intent);
    }
}
