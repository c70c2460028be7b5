/*
 * Starts the second indicator's AnimationDrawable; PlaybackIndicatorView posts this runnable so
 * the start runs from the view's message queue.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.AnimationDrawable;

class SecondIndicatorStarter implements Runnable {
    final PlaybackIndicatorView owner;

    SecondIndicatorStarter( final PlaybackIndicatorView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((AnimationDrawable) owner.secondIndicator.getDrawable()).start();
    }
}
