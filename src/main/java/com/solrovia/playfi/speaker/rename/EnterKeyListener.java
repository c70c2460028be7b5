/*
 * Turns a press of the Enter key into a call to RenameCustomNameFragment.submitName, acting as the
 * key listener of whatever view it is set on.
 */
package com.solrovia.playfi.speaker.rename;

import android.view.KeyEvent;
import android.view.View;

/**
 * Listens for the Enter key to be clicked on the device's keyboard and then
 * treats that event the same as if the user clicked the rename button.
 */
class EnterKeyListener implements View.OnKeyListener {

    /**
     * Contains the method to call in order to execute the set name method.
     */
    final RenameCustomNameFragment fragment;

    EnterKeyListener(RenameCustomNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Only the key-down event fires, so one press submits once; returning true consumes
            // it, while every other key returns false and reaches the view.
            fragment.submitName();
            return true;
        }
        return false;
    }
}
