/*
 * Key listener for NameFragment's text entry: an Enter key-down hides the keyboard and confirms
 * the name, consuming the event, while all other keys are left to default handling.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.view.KeyEvent;
import android.view.View;

class NameFragmentKeyListener implements View.OnKeyListener {

    final NameFragment fragment;

    NameFragmentKeyListener(NameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            fragment.hideKeyboard();
            fragment.confirmName();

            return true;
        }
        return false;
    }
}
