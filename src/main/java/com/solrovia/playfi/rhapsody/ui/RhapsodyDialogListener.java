package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the dialog that keeps the Search key from starting a search over it.
 */
class RhapsodyDialogListener implements DialogInterface.OnKeyListener {
    final RhapsodyLimitDialogFragment dialogFragment;

    RhapsodyDialogListener(RhapsodyLimitDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
        return code == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
