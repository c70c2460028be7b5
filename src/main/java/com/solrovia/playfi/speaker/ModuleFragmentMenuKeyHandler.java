package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <p>
 * Consumes the first press of the search key in a dialog of the {@link ModuleFragment}.
 * </p>
 */
class ModuleFragmentMenuKeyHandler implements DialogInterface.OnKeyListener {
    final ModuleFragment fragment;

    ModuleFragmentMenuKeyHandler(ModuleFragment moduleFragment) {
        this.fragment = moduleFragment;
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // Only the first search key press is consumed by returning true. Key repeats and all other
        // keys return false and go on to the dialog.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return false;
    }

}
