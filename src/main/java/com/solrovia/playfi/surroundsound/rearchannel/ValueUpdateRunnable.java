/*
 * Posted by RearChannelLevelFragment when a row's value is clicked or picked: sends the row's
 * level to the speaker and shows it; with showProgress, the row's progress is shown until the
 * speaker answers.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.widget.TextView;

import com.solrovia.playfi.widget.ListItem;

class ValueUpdateRunnable implements Runnable {

    final RearChannelLevelFragment fragment;
    private final boolean showProgress;
    private final RearChannelLevelFragment.SpeakerItemTag speakerItemTag;
    private final ListItem item;
    private final TextView value;

    ValueUpdateRunnable(RearChannelLevelFragment fragment, boolean showProgress,
                        RearChannelLevelFragment.SpeakerItemTag speakerItemTag, ListItem item, TextView value) {
        this.fragment = fragment;
        this.showProgress = showProgress;
        this.speakerItemTag = speakerItemTag;
        this.item = item;
        this.value = value;
    }

    @Override
    public void run() {
        if (fragment.applyLevel(item, speakerItemTag.speaker, speakerItemTag.level, true)) {
            value.setText(fragment.formatLevel(speakerItemTag.level));
            if (showProgress) {
                fragment.beginLevelChange(speakerItemTag.speaker);
            }
        }
    }
}
