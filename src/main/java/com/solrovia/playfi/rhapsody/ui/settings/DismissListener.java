package com.solrovia.playfi.rhapsody.ui.settings;

import android.content.DialogInterface;

/**
 * Dismiss handler of the logout confirmation dialog: clears the fragment's logoutDialog
 * reference, so a later saveState no longer records an open dialog.
 */
class DismissListener implements DialogInterface.OnDismissListener {

    final RhapsodySettingsFragment fragment;

    DismissListener(RhapsodySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.fragment.logoutDialog = null;
    }
}
