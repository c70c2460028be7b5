/*
 * Makes the now-playing album art overlay invisible once the animation it is attached to finishes;
 * the start and repeat events are ignored.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener to hide the overlay after the fade out animation ends.
 */
class HideAnimationListener implements Animation.AnimationListener {
    final GooglePlayMusicNowPlayingActivity activity;
    /**
     * Constructor for the listener
     * @param the_activity   the calling Activity
     */
    HideAnimationListener(GooglePlayMusicNowPlayingActivity the_activity) {
        activity = the_activity;
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout, so neighbouring
        // views do not move when it disappears.
        activity.albumArtOverlayHolder.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
