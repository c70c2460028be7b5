/*
 * Checks the name typed on SetupCustomNameActivity: when another speaker already has it, the
 * error line says so.
 */
package com.solrovia.playfi.setup;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class CustomNameTextWatcher implements TextWatcher {

    private final SetupCustomNameActivity activity;

    /**
     * May be null; the check then still runs but nothing is shown.
     */
    private final TextView errorView;

    /**
     * The name field is not kept, because the text arrives as the Editable in afterTextChanged.
     */
    CustomNameTextWatcher(SetupCustomNameActivity activity, EditText nameField, TextView errorView) {
        this.activity = activity;
        this.errorView = errorView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Trims the text and compares it with each device name, ignoring case, so "  Kitchen " counts
     * as taken when a speaker is named "kitchen". A null device name never matches, and an empty
     * result clears any earlier error.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString().trim();
        boolean taken = false;
        for (PlayFiDevice2 device : activity.playFiController.getAllDevices()) {
            if (name.equalsIgnoreCase(device.getName())) {
                taken = true;
            }
        }
        if (errorView != null) {
            errorView.setText(taken ? activity.getString(R.string.Name_Already_Exists) : "");
        }
    }
}
