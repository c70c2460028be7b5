/*
 * Makes the now-playing progress seek bar visible as its dimmed fade-in begins. A view that is not
 * visible draws nothing, so without this the fade would not be seen. The end and repeat callbacks
 * do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the now-playing progress bar as its dimmed fade in starts.
 */
class FadeInDimmedListener implements Animation.AnimationListener {
    final GooglePlayMusicNowPlayingActivity activity;

    FadeInDimmedListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.progressSeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
