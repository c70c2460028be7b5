/*
 * Posted by RearChannelLevelFragment half a second after an increment or decrement tap: sends the
 * row's level to the speaker once the taps have stopped, and shows the row's progress.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import com.solrovia.playfi.widget.ListItem;

class IncrementRunnable implements Runnable {

    final RearChannelLevelFragment fragment;
    private final ListItem item;
    private final RearChannelLevelFragment.SpeakerItemTag speakerItemTag;

    IncrementRunnable(RearChannelLevelFragment fragment, ListItem item, RearChannelLevelFragment.SpeakerItemTag speakerItemTag) {
        this.fragment = fragment;
        this.item = item;
        this.speakerItemTag = speakerItemTag;
    }

    @Override
    public void run() {
        fragment.speakerRunnables.remove(speakerItemTag.speaker);
        if (fragment.applyLevel(item, speakerItemTag.speaker, speakerItemTag.level, true)) {
            fragment.beginLevelChange(speakerItemTag.speaker);
        }
    }
}
