package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <p>
 * Consumes the first press of the search key in a dialog of the {@link ModuleFragment}.
 */
class ModuleFragmentMenuKeyListener2 implements DialogInterface.OnKeyListener {
    final ModuleFragment fragment;

    ModuleFragmentMenuKeyListener2(ModuleFragment moduleFragment) {
        this.fragment = moduleFragment;
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // Returning true consumes only the first search key press. Repeats and every other key
        // return false and reach the dialog's default handling.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return false;
    }

}
