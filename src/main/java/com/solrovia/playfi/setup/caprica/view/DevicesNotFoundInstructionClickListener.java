/*
 * Sends instruction-button clicks to the fragment. Through DebouncingOnClickListener, quick
 * repeated taps reach doClick only once, so the setup screen is not opened twice.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Passes clicks on the setup-instructions button of DevicesNotFoundFragment to proceedToCapricaSetupActivity.
 */
class DevicesNotFoundInstructionClickListener extends DebouncingOnClickListener {
    private final DevicesNotFoundFragment_ViewBinding binding;
    private final DevicesNotFoundFragment target;

    DevicesNotFoundInstructionClickListener(DevicesNotFoundFragment_ViewBinding binding, DevicesNotFoundFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        // The clicked view is not passed on, so the fragment alone decides where setup goes next.
        target.proceedToCapricaSetupActivity();
    }
}
