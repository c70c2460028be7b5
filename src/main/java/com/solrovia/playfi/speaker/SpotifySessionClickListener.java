/*
 * Click listener that opens Spotify through the application singleton, using the session module's
 * themed context, but only when its session type is the Spotify session.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlaySessionType;

class SpotifySessionClickListener implements View.OnClickListener {
    final SessionModule module;
    final PlaySessionType sessionType;

    SpotifySessionClickListener(SessionModule controller, PlaySessionType sessionType) {
        this.module = controller;
        this.sessionType = sessionType;
    }

    @Override
    public void onClick(View v) {
        // Any other session type matches no case, so the click does nothing.
        switch (sessionType) {
            case PLAYFI_SPOTIFY_SESSION:
                ApplicationSingleton.openSpotify(this.module.themedContext);
                break;
        }
    }
}
