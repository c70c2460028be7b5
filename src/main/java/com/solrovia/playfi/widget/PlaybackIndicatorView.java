/*
 * Wraps a row's playback indicator. It looks up the container and its three animated ImageViews
 * once, throwing IllegalStateException if any id is missing. It then shows or hides the container
 * and stops or starts the three frame animations together. Each ImageView's drawable must be an
 * AnimationDrawable, or the casts in resetIndicators and in the starter runnables throw
 * ClassCastException.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dish.playfi.R;

public class PlaybackIndicatorView {
    private final View playbackIndicator;
    final ImageView firstIndicator;
    final ImageView secondIndicator;
    final ImageView thirdIndicator;

    public PlaybackIndicatorView(final View baseView) {
        playbackIndicator = baseView.findViewById(R.id.playback_indicator);
        if (playbackIndicator == null) {
            throw new IllegalStateException("Missing R.id.playback_indicator");
        }
        firstIndicator = (ImageView) playbackIndicator.findViewById(R.id.animated_playback_indicator_0);
        if (firstIndicator == null) {
            throw new IllegalStateException("Missing R.id.animated_playback_indicator_0");
        }
        secondIndicator = (ImageView) playbackIndicator.findViewById(R.id.animated_playback_indicator_1);
        if (secondIndicator == null) {
            throw new IllegalStateException("Missing R.id.animated_playback_indicator_1");
        }
        thirdIndicator = (ImageView) playbackIndicator.findViewById(R.id.animated_playback_indicator_2);
        if (thirdIndicator == null) {
            throw new IllegalStateException("Missing R.id.animated_playback_indicator_2");
        }
    }

    public void setVisibility(final int visibility) {
        playbackIndicator.setVisibility(visibility);
    }

    public void resetIndicators() {
        AnimationDrawable animation = (AnimationDrawable) firstIndicator.getDrawable();
        animation.stop();
        // Rewinding to frame 0 after stopping leaves each indicator on its first frame, so a later
        // start begins from there.
        animation.selectDrawable(0);
        animation = (AnimationDrawable) secondIndicator.getDrawable();
        animation.stop();
        animation.selectDrawable(0);
        animation = (AnimationDrawable) thirdIndicator.getDrawable();
        animation.stop();
        animation.selectDrawable(0);
    }

    public void startIndicators() {
        // The starts are posted to each view's queue through FirstIndicatorStarter,
        // SecondIndicatorStarter and ThirdIndicatorStarter instead of running directly.
        firstIndicator.post(new FirstIndicatorStarter(this));
        secondIndicator.post(new SecondIndicatorStarter(this));
        thirdIndicator.post(new ThirdIndicatorStarter(this));
    }
}
