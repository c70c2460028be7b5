package com.solrovia.playfi.widget;

import android.view.View;

/**
 * The click listener of the Login button for the Login Fragment.
 */
class LoginClickListener implements View.OnClickListener {

    /**
     * The owner of this listener.
     */
    final AbsLoginFragment owner;

    /**
     * Constructor.
     * @param owner Fragment's reference.
     */
    LoginClickListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        // Cleared on every click, and the typed fields are copied to the owner before startLogin
        // reads them.
        owner.autoLogin = false;
        owner.username = owner.usernameField.getText().toString();
        owner.password = owner.passwordField.getText().toString();
        owner.startLogin(owner.username, owner.password);
    }
}
