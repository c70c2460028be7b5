/*
 * Consumes only the first, non-repeated Search key press on a dialog so that it does nothing.
 * Every other key, including Back, returns false and keeps the dialog's default handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ActivityDismissKeyListener implements DialogInterface.OnKeyListener {

    final ModularAppCompatActivity activity;

    ActivityDismissKeyListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true; // eat this event
        }
        return false;
    }

}
