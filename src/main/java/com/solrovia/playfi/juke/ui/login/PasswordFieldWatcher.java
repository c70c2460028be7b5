package com.solrovia.playfi.juke.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dish.playfi.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Password-side twin of EmailFieldWatcher. It re-reads both fields every time, so the button state
 * is right whichever field was edited.
 */
class PasswordFieldWatcher implements TextWatcher {

    final LoginFragment owner;

    PasswordFieldWatcher(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing to do
    }

    @Override
    public void afterTextChanged(Editable s) {
         /*
         * show the 'x' when text is entered, hide when empty.
		 */
        if (!StringUtils.isBlank(owner.passwordEditText.getText().toString())) {
            // The clear icon goes in the right slot, index 2 of getCompoundDrawables().
            // PasswordClearTouchListener hit-tests that slot.
            owner.passwordEditText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(owner.getContext(), R.drawable.generic_ic_action_clear),
                    null);
        } else {
            owner.passwordEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Enable login button if both email and password filled
        if (StringUtils.isBlank(owner.usernameEditText.getText().toString()) ||
                StringUtils.isBlank(owner.passwordEditText.getText().toString())) {
            // disable the login button if either username or password is empty
            owner.loginButton.setEnabled(false);
        } else {
            // Login is enabled only while neither field is empty.
            owner.loginButton.setEnabled(true);
        }

        // If both email and password are blank, remove error status
        if (StringUtils.isBlank(owner.usernameEditText.getText().toString()) &&
                StringUtils.isBlank(owner.passwordEditText.getText().toString())) {
            // Only a visible status is cleared. INVISIBLE rather than GONE keeps its space in the
            // layout.
            if (owner.statusTextView != null && owner.statusTextView.getVisibility() == TextView.VISIBLE) {
                owner.statusTextView.setText(owner.getString(R.string.Empty_String));
                owner.statusTextView.setVisibility(TextView.INVISIBLE);
            }
        }
    }
}
