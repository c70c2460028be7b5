/*
 * Starts the third indicator's AnimationDrawable; PlaybackIndicatorView posts this runnable so the
 * start runs from the view's message queue.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.AnimationDrawable;

class ThirdIndicatorStarter implements Runnable {
    final PlaybackIndicatorView owner;

    ThirdIndicatorStarter(final PlaybackIndicatorView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((AnimationDrawable) owner.thirdIndicator.getDrawable()).start();
    }
}
