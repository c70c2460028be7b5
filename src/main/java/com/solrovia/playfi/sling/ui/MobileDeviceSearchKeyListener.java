package com.solrovia.playfi.sling.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the initial press of the search key in the dialog it is attached to.
 */
final class MobileDeviceSearchKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Both the down and up events of that press return true; other keys and repeats pass
        // through.
        return (keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0);
    }
}
