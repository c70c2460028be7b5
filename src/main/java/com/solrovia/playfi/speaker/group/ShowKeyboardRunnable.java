/*
 * Focuses the fragment's name field and asks the input method to show the soft keyboard for it;
 * GroupNameFragment posts it to its root view.
 */
package com.solrovia.playfi.speaker.group;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final GroupNameFragment fragment;

    ShowKeyboardRunnable(GroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.nameEditText.requestFocus();
        InputMethodManager _inputMgr = (InputMethodManager) (fragment.getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        _inputMgr.showSoftInput(fragment.nameEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
