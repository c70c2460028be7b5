package com.solrovia.playfi.rhapsody.ui.settings;

import android.content.DialogInterface;

/**
 * Negative-button handler of the logout confirmation dialog: closes it and clears the fragment's
 * logoutDialog reference; the user stays signed in.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    final RhapsodySettingsFragment fragment;

    CancelClickListener(RhapsodySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.logoutDialog = null;
    }
}
