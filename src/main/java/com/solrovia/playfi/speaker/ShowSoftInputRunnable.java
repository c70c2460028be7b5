/*
 * Posted from the focus listener; asks the system input method manager to show the soft keyboard
 * for the held name field with an implicit request.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowSoftInputRunnable implements Runnable {
    final EditTextFocusChangeListener holder;

    ShowSoftInputRunnable(EditTextFocusChangeListener editText) {
        holder = editText;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) holder.outer.themedContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // getSystemService can return null, and in that case no keyboard request is made.
        if (imm != null) {
            imm.showSoftInput(holder.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
