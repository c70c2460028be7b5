/*
 * Gives the rename field focus and asks the input method service to show the soft keyboard, doing
 * nothing while the fragment has no activity.
 */
package com.solrovia.playfi.surroundsound;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the soft keyboard on the rename field once the screen shows.
 */
class ShowKeyboardRunnable implements Runnable {

    final RearChannelRenameFragment fragment;

    ShowKeyboardRunnable(RearChannelRenameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            fragment.nameField.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not made explicitly by the user, so the system
            // may leave the keyboard hidden.
            imm.showSoftInput(fragment.nameField, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
