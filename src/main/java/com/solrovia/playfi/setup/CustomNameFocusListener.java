/*
 * Hides the keyboard of SetupCustomNameActivity when its name field loses the focus.
 */
package com.solrovia.playfi.setup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CustomNameFocusListener implements View.OnFocusChangeListener {

    private final SetupCustomNameActivity activity;

    CustomNameFocusListener(SetupCustomNameActivity activity) {
        this.activity = activity;
    }

    /**
     * Only losing the focus hides the keyboard; gaining it changes nothing. The field's own window
     * token is passed, and a null manager from getSystemService skips the call.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
}
