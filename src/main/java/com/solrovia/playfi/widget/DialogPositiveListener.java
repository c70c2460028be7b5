/*
 * OK button of the rationale dialog that ShowDialogTask builds. Through owner.owner it clears the
 * helper's rationaleShown, stores true under the helper's preference key, and only then calls
 * requestPermissions.
 */
package com.solrovia.playfi.widget;

import android.content.DialogInterface;

import com.solrovia.playfi.ApplicationSingleton;

/**
 * Positive choice for {@link DialogInterface.OnClickListener}.
 */
class DialogPositiveListener implements DialogInterface.OnClickListener {
    final ShowDialogTask owner;

    DialogPositiveListener(ShowDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.owner.rationaleShown = false;
        ApplicationSingleton.getInstance().putBooleanPreference(owner.owner.preferenceKey, true);
        owner.owner.requestPermissions();
    }
}
