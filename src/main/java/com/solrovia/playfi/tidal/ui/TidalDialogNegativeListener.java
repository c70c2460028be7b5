package com.solrovia.playfi.tidal.ui;

import android.content.DialogInterface;

/**
 * The negative button of a Tidal alert: it only closes the dialog.
 */
class TidalDialogNegativeListener implements DialogInterface.OnClickListener {

    private final TidalDialogs dialog;

    TidalDialogNegativeListener(TidalDialogs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismissAllowingStateLoss();
    }
}
