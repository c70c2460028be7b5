package com.solrovia.playfi.spotify.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Posted once the name screen is laid out: focuses the name field and opens the soft keyboard.
 */
class GroupNameFocusRunnable implements Runnable {

    final RenameGroupFragment fragment;

    GroupNameFocusRunnable(RenameGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.nameEditText == null || fragment.activity == null) {
            return;
        }
        fragment.nameEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(fragment.nameEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
