package com.solrovia.playfi.sling.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the initial press of the search key in the dialog it is attached to.
 */
final class TransferErrorSearchKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // True for both the down and up of that press; repeats and other keys are left alone.
        return (keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0);
    }
}
