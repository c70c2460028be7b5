package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

/**
 * Shows the progress bar of the network list while the view model is looking for networks
 * (enabled), and hides it once the new list is in.
 */
class EnabledObserver implements androidx.lifecycle.Observer<Boolean> {
    final SelectNetworkFragment fragment;

    EnabledObserver(SelectNetworkFragment fragment) { this.fragment = fragment; }

    @Override
    public void onChanged(Boolean enabled) {
        if (fragment.mProgressBar != null) {
            fragment.mProgressBar.setVisibility(Boolean.TRUE.equals(enabled) ? View.VISIBLE : View.GONE);
        }
    }
}
