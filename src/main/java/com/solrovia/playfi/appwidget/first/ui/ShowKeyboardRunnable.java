/*
 * Runnable that asks the input method service to show the soft keyboard for NameFragment's
 * mEditText; it does nothing once the fragment is detached and getActivity returns null.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {

    final NameFragment fragment;

    ShowKeyboardRunnable(NameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fragment.mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
