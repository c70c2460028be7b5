/*
 * Sends troubleshooting-button clicks to the fragment. Through DebouncingOnClickListener, quick
 * repeated taps trigger troubleshootButtonClicked only once.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Passes clicks on the troubleshooting button of DevicesNotFoundFragment to troubleshootButtonClicked.
 */
class DevicesNotFoundTroubleshootClickListener extends DebouncingOnClickListener {
    private final DevicesNotFoundFragment_ViewBinding binding;
    private final DevicesNotFoundFragment target;

    DevicesNotFoundTroubleshootClickListener(DevicesNotFoundFragment_ViewBinding binding, DevicesNotFoundFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        // The clicked view is not passed on, so the fragment decides what troubleshooting shows.
        target.troubleshootButtonClicked();
    }
}
