/*
 * The seek bar of a switch row: moves by the user are reported while they go on, and the value
 * is reported again when the user lets go.
 */
package com.solrovia.playfi.widget.adapter;

import android.widget.SeekBar;
import com.solrovia.playfi.widget.ListItem;

class ActionButtonListener implements SeekBar.OnSeekBarChangeListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    ActionButtonListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            adapter.adapterListener.onItemSeekBarChanged(item, position, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        adapter.adapterListener.onItemSeekBarReleased(item, position, seekBar.getProgress());
    }
}
