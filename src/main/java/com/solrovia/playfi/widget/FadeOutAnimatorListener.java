/*
 * When a fade animation ends, hides the owner's progress seek bar and restores its alpha to fully
 * opaque, so it is visible again the next time it is shown.
 */
package com.solrovia.playfi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutAnimatorListener extends AnimatorListenerAdapter {

    final AbstractNowPlayingFragment owner;

    FadeOutAnimatorListener(final AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);
        owner.progressSeekBar.setVisibility(View.INVISIBLE);
        owner.progressSeekBar.setAlpha(1);
    }
}
