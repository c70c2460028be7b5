/*
 * Blinks the header of RearChannelSpeakerSelectionFragment: fades the selected speaker in and out
 * once per second, using the Boolean tag on the header image to remember which way the last fade
 * went. onPause removes it and puts the tag and the transition back.
 */
package com.solrovia.playfi.surroundsound.setup;

class HeaderAnimationRunnable implements Runnable {

    final RearChannelSpeakerSelectionFragment fragment;

    HeaderAnimationRunnable(final RearChannelSpeakerSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Boolean shown = (Boolean) fragment.headerImage.getTag();

        if (shown) {
            fragment.headerTransition.reverseTransition(1000);
        } else {
            fragment.headerTransition.startTransition(1000);
        }

        fragment.headerImage.setTag(!shown);
        fragment.headerImage.postDelayed(this, 1000);
    }
}
