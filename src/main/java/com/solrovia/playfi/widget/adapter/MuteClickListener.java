/*
 * A click on the mute button of a speaker row.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;
import com.solrovia.playfi.widget.ListItem;

class MuteClickListener implements View.OnClickListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    MuteClickListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Every click is passed on, and this class keeps no mute state, so whether the speaker
        // mutes or unmutes is left wholly to adapterListener.
        adapter.adapterListener.onItemMuteClicked(item, position);
    }
}
