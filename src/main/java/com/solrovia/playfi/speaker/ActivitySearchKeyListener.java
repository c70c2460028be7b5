/*
 * Blocks the first Search key press on a dialog by returning true when the repeat count is 0.
 * Repeats of Search and every other key return false for default handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ActivitySearchKeyListener implements DialogInterface.OnKeyListener {

    final ModularAppCompatActivity activity;

    ActivitySearchKeyListener(ModularAppCompatActivity activity) {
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
