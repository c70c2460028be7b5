/*
 * Key handler set on HardwarePresetFragment's please-wait dialog; it consumes only the first
 * Search key press and lets other keys and repeats through.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {
    final HardwarePresetFragment fragment;

    ProgressDialogKeyListener(HardwarePresetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }

}
