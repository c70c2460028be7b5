/*
 * On click, toggles shuffle in the Google Play Music manager and then has the now-playing activity
 * redraw its shuffle button to match.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

class NowPlayingButtonClickListener implements View.OnClickListener {

    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingButtonClickListener(GooglePlayMusicNowPlayingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.googlePlayMusicManager.toggleShuffle();
        activity.updateShuffleButton();
    }
}
