/*
 * Calls ApplicationSingleton.openHeadFi with the power-on activity when the dialog button is
 * clicked; the dialog and button index are not used.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

import com.solrovia.playfi.ApplicationSingleton;

class PowerOnDialogListener implements DialogInterface.OnClickListener {
    final SetupPowerOnActivity activity;
    PowerOnDialogListener(final SetupPowerOnActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        ApplicationSingleton.openHeadFi(activity);
    }
}
