/*
 * Makes the now-playing album art overlay holder visible as its fade-in begins. A view that is not
 * visible draws nothing, so without this the fade would not be seen. The end and repeat callbacks
 * do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the now-playing album art overlay as its fade in starts.
 */
class FadeInListener implements Animation.AnimationListener {
    final GooglePlayMusicNowPlayingActivity activity;

    FadeInListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.albumArtOverlayHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
