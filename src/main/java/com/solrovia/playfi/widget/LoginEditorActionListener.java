package com.solrovia.playfi.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listener if the enter key is pressed on the keyboard or if the 'done' or 'go' action is pressed.
 */
class LoginEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * The owner of this listener.
     */
    final AbsLoginFragment owner;

    /**
     * Constructor.
     */
    LoginEditorActionListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the previous action to the system's default handling.
        if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
            return false;
        }
            // Only the key-down of Enter counts, so one press does not start two logins.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                owner.autoLogin = false;
                owner.username = owner.usernameField.getText().toString();
                owner.password = owner.passwordField.getText().toString();
            owner.startLogin(owner.username, owner.password);
        }
        // Every other action is consumed, including ones that start no login.
        return true;
    }
}
