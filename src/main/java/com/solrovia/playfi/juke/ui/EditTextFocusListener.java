/*
 * Shows the soft keyboard for the owner's EditText on each focus change by posting a
 * ShowKeyboardRunnable, which reads inputManager and editText from this listener.
 */
package com.solrovia.playfi.juke.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * On Focus change show keyboard listener.
 */
class EditTextFocusListener implements View.OnFocusChangeListener {
    final AlertDialogFragment owner;
    final InputMethodManager inputManager;
    final EditText editText;

    EditTextFocusListener(AlertDialogFragment pOwner, EditText pEditText, InputMethodManager pInputMethodManager) {
        owner = pOwner;
        editText = pEditText;
        inputManager = pInputMethodManager;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // Posting defers the call until the view's message queue runs it; hasFocus isn't checked,
        // so losing focus posts it too.
        editText.post(new ShowKeyboardRunnable(this));
    }
}
