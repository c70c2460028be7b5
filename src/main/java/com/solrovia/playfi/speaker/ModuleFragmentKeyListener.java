/*
 * Dialog key filter that returns true for a first Search press with repeat count 0, which consumes
 * it. All other keys return false and are handled normally.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ModuleFragmentKeyListener implements DialogInterface.OnKeyListener {

    final ModuleFragment fragment;

    ModuleFragmentKeyListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true; // eat this event
        }
        return false;
    }

}
