/*
 * Copies each edit of the password field into the owning fragment and updates its Next button, so
 * the fragment reads passwordText instead of the field; only afterTextChanged does anything.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed password and enables "Next" while the password field holds text.
 */
class PasswordTextWatcher implements TextWatcher {
    final AbsPasswordFragment fragment;

    PasswordTextWatcher(AbsPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each change, so passwordText matches the field's current text.
        fragment.passwordText = s.toString();
        // A length of 0 disables Next again when the field is cleared.
        fragment.mNextButton.setEnabled(s.length() > 0);
    }
}
