/*
 * Dialog key filter that swallows the initial Search key press (repeat count 0) by returning true.
 * Back and all other keys return false and keep the dialog's normal behavior.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ActivityKeyGuardListener implements DialogInterface.OnKeyListener {

    final ModularAppCompatActivity activity;

    ActivityKeyGuardListener(ModularAppCompatActivity activity) {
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
