/*
 * Sends search-again clicks to the fragment. Through DebouncingOnClickListener, quick repeated
 * taps reach doClick only once, so only one new search screen is started.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Passes clicks on the search-again button of DevicesNotFoundFragment to launchSearchingFragment.
 */
class DevicesNotFoundSearchAgainClickListener extends DebouncingOnClickListener {
    private final DevicesNotFoundFragment_ViewBinding binding;
    private final DevicesNotFoundFragment target;

    DevicesNotFoundSearchAgainClickListener(DevicesNotFoundFragment_ViewBinding binding, DevicesNotFoundFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        // The clicked view is ignored, so every search-again tap takes this one path.
        target.launchSearchingFragment();
    }
}
