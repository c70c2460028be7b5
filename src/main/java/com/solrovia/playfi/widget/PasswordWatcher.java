/*
 * Keeps the sign-in button of an AbsLoginFragment in step with both login fields after every
 * password edit. The logic matches UsernameWatcher. The button is enabled only when f_2.a is false
 * for both texts. When f_2.a is true for both, any visible status text is set to
 * R.string.Empty_String and hidden.
 */
package com.solrovia.playfi.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dish.playfi.R;

import org.apache.commons.lang3.StringUtils;

class PasswordWatcher implements TextWatcher {

    final AbsLoginFragment owner;

    PasswordWatcher(AbsLoginFragment owner) {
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
        // Both fields are read each time, so the result does not depend on which field changed.
        if (StringUtils.isBlank(owner.usernameField.getText().toString())
                || StringUtils.isBlank(owner.passwordField.getText().toString())) {
            owner.signInButton.setEnabled(false);
        } else {
            owner.signInButton.setEnabled(true);
        }
        if (StringUtils.isBlank(owner.usernameField.getText().toString())
                && StringUtils.isBlank(owner.passwordField.getText().toString())) {
            if (owner.statusText != null && owner.statusText.getVisibility() == View.VISIBLE) {
                // The text is cleared as well as hidden, so the old message is gone if the view is
                // shown again.
                owner.statusText.setText(owner.getString(R.string.Empty_String));
                owner.statusText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
