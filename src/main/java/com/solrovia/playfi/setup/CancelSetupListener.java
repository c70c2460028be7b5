/*
 * Cancel listener of the "stop setup?" dialog of the setup screens: closing the dialog keeps the
 * user on the screen, so it does nothing.
 */
package com.solrovia.playfi.setup;

import android.app.Activity;
import android.content.DialogInterface;

class CancelSetupListener implements DialogInterface.OnCancelListener {

    CancelSetupListener(Activity activity) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
