package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;

/**
 * "Cancel" of the location dialog of the confirm-settings screen: closes the dialog, setup waits.
 */
class CancelLocationListener implements DialogInterface.OnClickListener {
    final ConfirmSettingsFragment fragment;

    CancelLocationListener(ConfirmSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
