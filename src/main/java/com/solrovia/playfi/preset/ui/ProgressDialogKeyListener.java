package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Set on the please-wait dialog, which is not cancelable. Repeated search presses and other keys
 * pass on.
 */
class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    final PresetGridFragment fragment;

    ProgressDialogKeyListener(PresetGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consume the first press of the search key while the progress dialog is shown
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
