package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the dialog that keeps the Search key from starting a search over it.
 */
class ErrorDialogListener implements DialogInterface.OnKeyListener {
    final RhapsodyErrorDialogFragment dialogFragment;

    ErrorDialogListener(RhapsodyErrorDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
        return code == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
