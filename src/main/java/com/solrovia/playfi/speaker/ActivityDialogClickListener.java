/*
 * Handles a button press on a dialog shown by the activity. If the activity's mandatoryUpdate or
 * obsoleteUpdate flag is set, the whole app is shut down. Otherwise the activity is told that the
 * device name changed.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ActivityDialogClickListener implements DialogInterface.OnClickListener {

    final ModularAppCompatActivity activity;

    ActivityDialogClickListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        if (activity.mandatoryUpdate || activity.obsoleteUpdate) {
            activity.completelyKillTheApp();
        }
        else {
            activity.onDeviceNameChanged("ModuleFragment");
        }
    }

}
