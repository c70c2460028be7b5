/*
 * Flips the music manager's shuffle flag on each click, then has the activity redraw its shuffle
 * button; the redraw comes second so it shows the new state.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

class NowPlayingShuffleClickListener implements View.OnClickListener {
    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingShuffleClickListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.googlePlayMusicManager.setShuffle(!activity.googlePlayMusicManager.isShuffle());
        activity.updateShuffleButton();
    }
}
