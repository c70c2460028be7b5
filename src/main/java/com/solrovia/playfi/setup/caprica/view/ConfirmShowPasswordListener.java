/*
 * Connects the show-password check box to ConfirmSettingsFragment and passes on the box's new
 * state each time it changes.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.widget.CompoundButton;

/**
 * Passes changes of the show-password box of ConfirmSettingsFragment to onShowPasswordCheckedChanged.
 */
class ConfirmShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    private final ConfirmSettingsFragment_ViewBinding binding;
    private final ConfirmSettingsFragment target;

    ConfirmShowPasswordListener(ConfirmSettingsFragment_ViewBinding binding, ConfirmSettingsFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Runs for both directions of the toggle: true when the box becomes checked, false when it
        // is cleared.
        target.onShowPasswordCheckedChanged(isChecked);
    }
}
