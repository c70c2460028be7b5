/*
 * When the error dialog is cancelled, the positive button's handler runs. Closing the dialog with
 * back or an outside tap therefore takes the same path as its button.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;

/**
 * Cancelling an {@link ErrorDialogFragment} leads on as its button does.
 */
class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {

    final ErrorDialogFragment dialog;

    ErrorDialogCancelListener(ErrorDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        new ErrorDialogClickListener(dialog).onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
    }
}
