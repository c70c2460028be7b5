package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key while the dialog that a speaker is not optimized for line-in shows.
 */
class LegacySpeakerDialogKeyListener implements DialogInterface.OnKeyListener {

    final LineInSetupFragment owner;

    LegacySpeakerDialogKeyListener(LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
