/*
 * Posted by SurroundSpeakerSetupPageFragment for an increment or decrement tap: moves the row's
 * distance one step up or down. A step out of the valid range (2 to 20) leaves it unchanged.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.widget.TextView;

class DelayedDistanceUpdate implements Runnable {

    final SurroundSpeakerSetupPageFragment fragment;
    private final boolean increment;
    private final SurroundSpeakerSetupPageFragment.DistanceHolder holder;
    private final TextView valueView;

    DelayedDistanceUpdate(SurroundSpeakerSetupPageFragment fragment, boolean increment,
                          SurroundSpeakerSetupPageFragment.DistanceHolder holder, TextView valueView) {
        this.fragment = fragment;
        this.increment = increment;
        this.holder = holder;
        this.valueView = valueView;
    }

    @Override
    public void run() {
        int newValue = holder.distance + (increment ? 1 : -1);
        fragment.applyDistanceDelayed(holder, valueView, increment, false, newValue);
    }
}
