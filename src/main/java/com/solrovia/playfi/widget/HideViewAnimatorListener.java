/*
 * When the animation ends, hides the owner's progress bar and resets its alpha to 1, so a
 * faded-out bar appears opaque when it is shown again.
 */
package com.solrovia.playfi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewAnimatorListener extends AnimatorListenerAdapter {

    final AbstractNowPlayingFragment owner;

    HideViewAnimatorListener(final AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);
        owner.progressBar.setVisibility(View.INVISIBLE);
        owner.progressBar.setAlpha(1);
    }
}
