/*
 * Filters key presses on a dialog. The first Search press is consumed, so it has no effect, and
 * Back dismisses the dialog here and is also consumed.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ActivityDialogKeyListener implements DialogInterface.OnKeyListener {

    final ModularAppCompatActivity activity;

    ActivityDialogKeyListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true; // eat this event
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        // Any other key, and any repeated Search press, returns false so the dialog handles it in
        // its default way.
        return false;
    }

}
