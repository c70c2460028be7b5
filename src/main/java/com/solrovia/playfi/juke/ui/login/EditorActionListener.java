/*
 * Handles the keyboard action in the login form. On Done, Go or an Enter key-down, it checks the
 * user name against the email pattern. It either shows the required-email message, or copies both
 * fields into the owner and starts a non-automatic login.
 */
package com.solrovia.playfi.juke.ui.login;

import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;

class EditorActionListener implements TextView.OnEditorActionListener {

    final LoginFragment owner;

    EditorActionListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		/* Handle pressing "Enter" key here */
        if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
            // Returning false for the Previous action leaves it to the system's default handling.
            return false;
        }

        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO) ||
                (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Make sure the email is valid
            if (owner.usernameEditText.getText().toString().equals("") || !Patterns.EMAIL_ADDRESS.matcher(owner.usernameEditText.getText()).matches()) {
                // Invalid email, show error
                owner.statusTextView.setText(owner.getString(R.string.A_Valid_Email_Is_Required));
                owner.statusTextView.setVisibility(TextView.VISIBLE);
            } else {
                // Valid email, attempt login
                owner.username = owner.usernameEditText.getText().toString();
                owner.password = owner.passwordEditText.getText().toString();
                owner.autoLogin = false;
                // Like SubmitClickListener, this clears autoLogin and resets loginResult before
                // calling login, so both entry points leave the owner in the same state.
                owner.loginResult = JukeErrorCode.SUCCESS;

                owner.login(owner.username, owner.password);
            }
        }

        // Every other action, including an Enter key-up, is reported as handled and does nothing.
        return true;
    }
}
