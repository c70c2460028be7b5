package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <p>
 * Consumes the first press of the search key in a dialog of the {@link ModuleFragment}.
 */
class ModuleFragmentDismissKeyListener implements DialogInterface.OnKeyListener {
    final ModuleFragment fragment;

    ModuleFragmentDismissKeyListener(ModuleFragment moduleFragment) {
        this.fragment = moduleFragment;
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // Returns true just for the first search key press, consuming it. Repeated presses and any
        // other key return false and reach the dialog.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return false;
    }

}
