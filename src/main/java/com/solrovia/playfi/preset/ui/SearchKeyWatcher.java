/*
 * Dialog key listener that marks only the initial search key press as handled. Repeated search
 * events and every other key are left for the dialog and its widgets.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyWatcher implements DialogInterface.OnKeyListener {

    final AbstractPresetFragment fragment;

    SearchKeyWatcher(AbstractPresetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Consume the first press of the search key
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
