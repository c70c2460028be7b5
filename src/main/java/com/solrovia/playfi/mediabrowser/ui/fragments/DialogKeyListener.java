/*
 * Key handling for a playlist dialog: the first press of the search key is consumed and does
 * nothing, releasing back reopens the rename dialog and dismisses this one, and other keys return
 * false for default handling.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Handles the search and back keys on a playlist dialog.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {

    private final PlaylistSongsFragment owner;

    DialogKeyListener(PlaylistSongsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog,
                         int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first press; repeats fall through and return
        // false.
        if (keyCode == KeyEvent.KEYCODE_SEARCH &&
                event.getRepeatCount() == 0) {
            return true; // Do Nothing
        } else if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() != KeyEvent.ACTION_DOWN) {
            owner.showRenameDialog();
            dialog.dismiss();
            return true;
        }

        return false;
    }
}
