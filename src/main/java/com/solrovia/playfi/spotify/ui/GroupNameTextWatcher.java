/*
 * Watches edits to the group name field, and only afterTextChanged acts: it removes any error
 * shown once the text changes, while the other two callbacks do nothing.
 */
package com.solrovia.playfi.spotify.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears an error shown on the name field as soon as the name changes.
 */
class GroupNameTextWatcher implements TextWatcher {

    final RenameGroupFragment fragment;

    GroupNameTextWatcher(RenameGroupFragment fragment) {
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
        // getError is checked first so setError runs only when an error is showing, and a null
        // field is skipped.
        if (fragment.nameEditText != null && fragment.nameEditText.getError() != null) {
            fragment.nameEditText.setError(null);
        }
    }
}
