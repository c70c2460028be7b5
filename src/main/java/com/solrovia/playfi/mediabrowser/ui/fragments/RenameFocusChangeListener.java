package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the keyboard while the name field of a playlist's rename dialog has the focus, and hides
 * it when the field loses it.
 */
class RenameFocusChangeListener implements View.OnFocusChangeListener {

    private final PlaylistSongsFragment owner;
    private final EditText input;
    private final Activity activity;

    RenameFocusChangeListener(PlaylistSongsFragment owner, EditText input, Activity activity) {
        this.owner = owner;
        this.input = input;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard == null) {
            return;
        }
        if (hasFocus) {
            keyboard.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        } else {
            keyboard.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
