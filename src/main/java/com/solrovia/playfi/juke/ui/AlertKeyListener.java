package com.solrovia.playfi.juke.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows the first press of the search key and dismisses the dialog when the BACK key is released.
 */
class AlertKeyListener implements DialogInterface.OnKeyListener {

    final AlertDialogFragment owner;

    AlertKeyListener(AlertDialogFragment pOwner) {
        owner = pOwner;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Only the first search event is consumed; repeated events fall through and return false.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            dialog.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
