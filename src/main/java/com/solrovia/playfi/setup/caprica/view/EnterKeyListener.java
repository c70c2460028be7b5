/*
 * Submits the custom name from the keyboard. Only the key-down of Enter calls submitName and is
 * consumed. Its key-up and every other key return false and get the view's default handling.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    final CustomNameFragment owner;

    EnterKeyListener(CustomNameFragment owner) { this.owner = owner; }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                owner.submitName();
                return true;
            }
        }
        return false;
    }

}
