/*
 * Forwards a click on the bound button to the fragment's launchDeviceNotFound; the debouncing base
 * class drops a second click that comes before the main loop re-arms it, so a double tap opens
 * that screen once.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Passes clicks on the try-something-else button of UnableToConnectFragment to launchDeviceNotFound.
 */
class TrySomethingElseClickListener extends DebouncingOnClickListener {
    private final UnableToConnectFragment_ViewBinding binding;
    private final UnableToConnectFragment target;

    TrySomethingElseClickListener(UnableToConnectFragment_ViewBinding binding, UnableToConnectFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        // The view argument is not needed: this listener serves one button.
        target.launchDeviceNotFound();
    }
}
