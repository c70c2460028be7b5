package com.solrovia.playfi.sling.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the initial press of the search key in the dialog it is attached to.
 */
final class TransferFailedSearchKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Down and up events of that press return true; held repeats and other keys pass through.
        return (keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0);
    }
}
