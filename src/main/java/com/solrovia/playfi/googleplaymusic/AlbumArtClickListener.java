/*
 * Toggles the now-playing screen's control overlay on album-art taps, flipping the activity's
 * overlayShown flag and fading the controls in or out to match.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.AppLog;

class AlbumArtClickListener implements View.OnClickListener {

    final GooglePlayMusicNowPlayingActivity activity;

    AlbumArtClickListener(GooglePlayMusicNowPlayingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppLog.debug("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - album art was clicked!");
        // A pending overlay swallows this tap: the flag is only cleared, so the next tap is the
        // one that toggles the controls.
        if(activity.overlayPending){
            activity.overlayPending = false;
        }else{
            if(activity.overlayShown){
                activity.overlayShown = false;
                activity.fadeOutControls();
            }else{
                activity.overlayShown = true;
                activity.fadeInControls();
            }
        }
    }
}
