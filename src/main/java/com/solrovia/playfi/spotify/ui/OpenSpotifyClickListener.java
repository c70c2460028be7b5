/*
 * Launches the Spotify package through ApplicationSingleton.launchApp when the connect screen's
 * Open/Get button is clicked, logging the click first with the connect fragment's tag and prefix.
 */
package com.solrovia.playfi.spotify.ui;

import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;

// Click handler for the Open/Get Spotify button.

class OpenSpotifyClickListener implements View.OnClickListener {

   final SpotifyConnectFragment fragment;

   OpenSpotifyClickListener(SpotifyConnectFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      AppLog.d(SpotifyConnectFragment.logTag,
              SpotifyConnectFragment.logPrefix + "onClick for Open Spotify");
      ApplicationSingleton.launchApp(fragment.getActivity(), "com.spotify.music");
   }
}
