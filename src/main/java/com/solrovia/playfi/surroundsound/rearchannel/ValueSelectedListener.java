/*
 * Takes the level picked in the popup of RearChannelLevelFragment (position p stands for level
 * minLevel + p), shows it in the row, sends it to the speaker and closes the popup.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.widget.ListItem;

class ValueSelectedListener implements AdapterView.OnItemClickListener {

    final RearChannelLevelFragment fragment;
    private final int minLevel;
    private final RearChannelLevelFragment.SpeakerItemTag speakerItemTag;
    private final ListItem item;
    private final TextView value;

    ValueSelectedListener(RearChannelLevelFragment fragment, int minLevel,
                          RearChannelLevelFragment.SpeakerItemTag speakerItemTag, ListItem item, TextView value) {
        this.fragment = fragment;
        this.minLevel = minLevel;
        this.speakerItemTag = speakerItemTag;
        this.item = item;
        this.value = value;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.handleValueUpdate(item, value, minLevel + position);
        fragment.handleValueClick(item, value, true);
        if (fragment.popupWindow != null) {
            fragment.popupWindow.dismiss();
        }
    }
}
