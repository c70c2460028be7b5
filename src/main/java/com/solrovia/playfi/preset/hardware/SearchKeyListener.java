package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener that consumes the search key on a dialog.
 */
class SearchKeyListener implements DialogInterface.OnKeyListener {
    final HardwarePresetStereoSelectFragment fragment;
    /**
     * Default constructor.
     *
     * @param fragment the current HardwarePresetStereoSelectFragment object.
     */
    SearchKeyListener(HardwarePresetStereoSelectFragment fragment) {
        this.fragment=fragment;
    }
    /**
     * Returning true consumes only the first search key press. Repeats and every other key return
     * false and get the dialog's normal handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // looking for hardware search key without a repeat count
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
