package com.solrovia.playfi.juke.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * {@link android.content.DialogInterface.OnKeyListener} that consumes the search and back keys.
 */
class JukeDialogKeyListener implements DialogInterface.OnKeyListener {

    final JukeActivity activity;

    /**
     * Constructor
     * @param activity The {@link JukeActivity}.
     */
    JukeDialogKeyListener(JukeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes search and back, so neither reaches the dialog's default
        // handling. All other keys return false and are handled normally.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
