/*
 * The negative button of the AlertDialogConstants dialog: it closes the dialog and drops the
 * fragment's reference to it, like the positive button does after its action.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.DialogInterface;

/**
 * A {@link android.content.DialogInterface.OnClickListener} used for the negative button of the dialog.
 */
class AlertDialogCancelClickListener implements DialogInterface.OnClickListener {

    final AlertDialogConstants fragment;

    AlertDialogCancelClickListener(final AlertDialogConstants alertDialogConstants) {
        this.fragment = alertDialogConstants;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        fragment.dialog = null;
    }
}
