/*
 * Cancel button of the rationale dialog that ShowDialogTask builds. Through owner.owner it reaches
 * the RuntimePermissionsHelper, clears rationaleShown, stores false under the helper's preference
 * key, then calls notifyPermissionsGranted.
 */
package com.solrovia.playfi.widget;

import android.content.DialogInterface;

import com.solrovia.playfi.ApplicationSingleton;

/**
 * Negative choice for {@link DialogInterface.OnClickListener}.
 */
class DialogNegativeListener implements DialogInterface.OnClickListener {
    final ShowDialogTask owner;

    DialogNegativeListener(ShowDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.owner.rationaleShown = false;
        ApplicationSingleton.getInstance().putBooleanPreference(owner.owner.preferenceKey, false);
        owner.owner.notifyPermissionsGranted();
    }
}
