/*
 * Starts the first indicator's AnimationDrawable; PlaybackIndicatorView posts this runnable so the
 * start runs from the view's message queue.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.AnimationDrawable;

class FirstIndicatorStarter implements Runnable {
    final PlaybackIndicatorView owner;

    FirstIndicatorStarter(final PlaybackIndicatorView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((AnimationDrawable) owner.firstIndicator.getDrawable()).start();
    }
}
