/*
 * Asks the input method manager to show the soft keyboard for the fragment's nameEditText,
 * packaged as a Runnable so the caller decides when it runs.
 */
package com.solrovia.playfi.speaker.rename;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard for the name field of {@link RenameCustomNameFragment}.
 */
class ShowKeyboardTask implements Runnable {

    /**
     * Instance of {@link RenameCustomNameFragment} containing methods to use during execution of the task.
     */
    final RenameCustomNameFragment fragment;

    ShowKeyboardTask(RenameCustomNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // If the fragment has no activity when the task runs, nothing happens.
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not one the user asked for explicitly.
            imm.showSoftInput(fragment.nameEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
