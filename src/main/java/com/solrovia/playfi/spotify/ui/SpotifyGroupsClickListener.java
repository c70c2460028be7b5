/*
 * Click listener that logs the tap under the Spotify connect fragment's tag and prefix, then asks
 * the fragment it was built with to navigate to the groups screen; it keeps no state beyond that
 * fragment.
 */
package com.solrovia.playfi.spotify.ui;

import android.view.View;

import com.solrovia.playfi.AppLog;

/**
 * OnClickListener implementation for the SpotifyConnectFragment.
 */
class SpotifyGroupsClickListener implements View.OnClickListener {

    final SpotifyConnectFragment fragment;

    SpotifyGroupsClickListener(SpotifyConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AppLog.d(SpotifyConnectFragment.logTag, SpotifyConnectFragment.logPrefix + "onClick for Spotify Speaker Groups");

        this.fragment.navigateToGroups();
    }
}
