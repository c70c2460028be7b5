/*
 * Flips the fragment's header transition every 1000 ms: it reverses when the image's Boolean tag
 * is true and starts otherwise, then inverts the tag and reposts itself.
 */
package com.solrovia.playfi.surroundsound.setup;

class BlinkRunnable implements Runnable {
    final RearChannelSpeakerSelectionFragment panel;

    BlinkRunnable(RearChannelSpeakerSelectionFragment panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        Boolean tag = (Boolean)panel.headerImage.getTag();
        if(tag) {
            panel.headerTransition.reverseTransition(1000);

        } else {
            panel.headerTransition.startTransition(1000);
        }
        panel.headerImage.setTag(!tag);
        panel.headerImage.postDelayed(this, 1000L);
    }
}
