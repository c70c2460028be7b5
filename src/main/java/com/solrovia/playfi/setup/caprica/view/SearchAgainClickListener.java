/*
 * Forwards a click on the bound button to the fragment's launchSearchingFragment; the debouncing
 * base class drops a second click that comes before the main loop re-arms it, so a double tap
 * starts one search.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Passes clicks on the search-again button of UnableToConnectFragment to launchSearchingFragment.
 */
class SearchAgainClickListener extends DebouncingOnClickListener {
    private final UnableToConnectFragment_ViewBinding binding;
    private final UnableToConnectFragment target;

    SearchAgainClickListener(UnableToConnectFragment_ViewBinding binding, UnableToConnectFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        // The view argument is not needed: this listener serves one button.
        target.launchSearchingFragment();
    }
}
