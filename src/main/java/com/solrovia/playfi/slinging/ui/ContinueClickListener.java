/*
 * Forwards a click on the instructions dialog's continue button to
 * SlingDialogInstructionsFragment.onContinueClicked. The butterknife debouncing base class decides
 * when doClick runs.
 */
package com.solrovia.playfi.slinging.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ContinueClickListener extends DebouncingOnClickListener {
    /**
     * Stored, but doClick never reads it.
     */
    final SlingDialogInstructionsFragment_ViewBinding binding;
    final SlingDialogInstructionsFragment fragment;

    ContinueClickListener(SlingDialogInstructionsFragment_ViewBinding target,
                          SlingDialogInstructionsFragment view) {
        this.binding = target;
        this.fragment = view;
    }

    @Override
    public void doClick(View v) {
        this.fragment.onContinueClicked();
    }
}
