/*
 * Returns true, consuming the event, only for a search key press with repeat count 0. Other keys
 * and repeated events return false for normal dialog handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ModuleFragmentBackKeyListener implements DialogInterface.OnKeyListener {
    final ModuleFragment fragment;

    ModuleFragmentBackKeyListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
