/*
 * Sends next-button clicks of the password screen to the fragment. Through
 * DebouncingOnClickListener, a double tap results in one call only.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Passes clicks on the next button of AbsPasswordFragment to onNextButtonClicked.
 */
class NextButtonClickListener extends DebouncingOnClickListener {
    private final AbsPasswordFragment_ViewBinding binding;
    private final AbsPasswordFragment target;

    NextButtonClickListener(AbsPasswordFragment_ViewBinding binding, AbsPasswordFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        // The fragment handles the entered password itself; only the fact of the click is passed
        // on.
        target.onNextButtonClicked();
    }
}
