/*
 * Login button handler. A non-empty user name that matches the email pattern is copied, with the
 * password, into the owner, and a non-automatic login starts. Anything else shows the
 * required-email message in the status line.
 */
package com.solrovia.playfi.juke.ui.login;

import android.util.Patterns;
import android.view.View;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;

class SubmitClickListener implements View.OnClickListener {

    final LoginFragment owner;

    SubmitClickListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Make sure the email is valid
        if (!owner.usernameEditText.getText().toString().equals("") && Patterns.EMAIL_ADDRESS.matcher(owner.usernameEditText.getText()).matches()) {
            // Valid email, attempt login
            owner.username = owner.usernameEditText.getText().toString();
            owner.password = owner.passwordEditText.getText().toString();
            owner.autoLogin = false;
            owner.loginResult = JukeErrorCode.SUCCESS;
            // login receives the same values just stored in the owner's fields.
            owner.login(owner.username, owner.password);
        } else {
            // Invalid email, show error
            owner.statusTextView.setText(owner.getString(R.string.A_Valid_Email_Is_Required));
            owner.statusTextView.setVisibility(View.VISIBLE);
        }
    }
}
