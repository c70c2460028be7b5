package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key Listener class used with a dialog. Consumes the first press of the search key.
 */
class ModuleKeyListener implements DialogInterface.OnKeyListener {
    final ModuleFragment parentFragment;

    ModuleKeyListener(ModuleFragment fragment){
        parentFragment = fragment;
    }

    /**
     * Handles user keypad interaction, consuming the search key when pressed.
     * @param dialog - Dialog being interacted with.
     * @param keyCode - Integer code of the key pressed.
     * @param event - KeyEvent fired by action
     * @return - true if the search key was pressed without repeat.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        // Returning true consumes the event. Both the down and up events of a non-repeated search
        // key press have repeat count 0, so both are consumed.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
