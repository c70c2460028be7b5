/*
 * Forwards a click on the bound button to the fragment's onSetupButtonClicked; the debouncing base
 * class drops a second click that comes before the main loop re-arms it, so a double tap starts
 * setup once.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Passes clicks on the set-up button of ConfirmSettingsFragment to onSetupButtonClicked.
 */
class SetupButtonClickListener extends DebouncingOnClickListener {
    private final ConfirmSettingsFragment_ViewBinding binding;
    private final ConfirmSettingsFragment target;

    SetupButtonClickListener(ConfirmSettingsFragment_ViewBinding binding, ConfirmSettingsFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        // The view argument is not needed: this listener serves one button.
        target.onSetupButtonClicked();
    }
}
