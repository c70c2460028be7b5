/*
 * Disables the now-playing progress seek bar when the attached animation ends, so the bar stops
 * taking input only after the animation is done.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.animation.Animation;

/**
 * A listener which disables the seek bar when the paired animation ends.
 */
class DisableAnimationListener implements Animation.AnimationListener {
    final GooglePlayMusicNowPlayingActivity activity;
    /**
     * Constructor for the listener.
     * @param the_activity  the calling Activity
     */
    DisableAnimationListener(GooglePlayMusicNowPlayingActivity the_activity) {
        activity = the_activity;
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Nothing in this listener enables the bar again.
        activity.progressSeekBar.setEnabled(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
