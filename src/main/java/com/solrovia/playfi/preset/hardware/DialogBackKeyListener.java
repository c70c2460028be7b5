/*
 * Dialog key handler that consumes only the first Search key press; other keys and held-key
 * repeats return false and reach the dialog's normal handling.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogBackKeyListener implements DialogInterface.OnKeyListener {

    final HardwarePresetSelectFragment fragment;

    DialogBackKeyListener(HardwarePresetSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
