/*
 * Positive-button handler of the logout confirmation dialog. It broadcasts the log_out action
 * through the fragment's broadcast manager, then clears the fragment's logoutDialog reference so a
 * later saveState no longer records an open dialog.
 */
package com.solrovia.playfi.rhapsody.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;

class LogoutConfirmListener implements DialogInterface.OnClickListener {

    final RhapsodySettingsFragment fragment;

    LogoutConfirmListener(RhapsodySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.log_out");
        this.fragment.getBroadcastManager().sendBroadcast(intent);

        this.fragment.logoutDialog = null;
    }

}
