/*
 * Asks the input method to show the soft keyboard for CustomNameFragment's name field, and does
 * nothing once the fragment has no activity. SHOW_IMPLICIT marks the request as not made directly
 * by the user.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final CustomNameFragment owner;

    ShowKeyboardRunnable(CustomNameFragment owner) { this.owner = owner; }

    @Override
    public void run() {
        Activity activity = owner.getActivity();
        if(activity!=null){
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(owner.nameEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
