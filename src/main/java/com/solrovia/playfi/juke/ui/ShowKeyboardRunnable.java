/*
 * Asks the input method manager held by EditTextFocusListener to show the soft keyboard for its
 * EditText, as an implicit request.
 */
package com.solrovia.playfi.juke.ui;

import android.view.inputmethod.InputMethodManager;

/**
 * Shows keyboard input.
 */
class ShowKeyboardRunnable implements Runnable {
    final EditTextFocusListener owner;

    ShowKeyboardRunnable(EditTextFocusListener pOwner) {
        owner = pOwner;
    }

    @Override
    public void run() {
        owner.inputManager.showSoftInput(owner.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
