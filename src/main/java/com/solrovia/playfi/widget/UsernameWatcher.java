/*
 * Keeps the sign-in button of an AbsLoginFragment in step with its username and password fields.
 * After each edit it reads both fields, not just the edited one, so it behaves exactly like
 * PasswordWatcher. The button is enabled only when f_2.a is false for both texts. When f_2.a holds
 * for both, a visible status message is blanked and hidden.
 */
package com.solrovia.playfi.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dish.playfi.R;

import org.apache.commons.lang3.StringUtils;

class UsernameWatcher implements TextWatcher {

    final AbsLoginFragment owner;

    UsernameWatcher(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both fields are tested on every change, so an edit to either one leaves the button state
        // correct.
        if (StringUtils.isBlank(owner.usernameField.getText().toString())
                || StringUtils.isBlank(owner.passwordField.getText().toString())) {
            owner.signInButton.setEnabled(false);
        } else {
            owner.signInButton.setEnabled(true);
        }
        if (StringUtils.isBlank(owner.usernameField.getText().toString())
                && StringUtils.isBlank(owner.passwordField.getText().toString())) {
            if (owner.statusText != null && owner.statusText.getVisibility() == View.VISIBLE) {
                // INVISIBLE hides the message but keeps its space in the layout.
                owner.statusText.setText(owner.getString(R.string.Empty_String));
                owner.statusText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
