/*
 * A click on the counter text of a counter box row.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;
import android.widget.TextView;
import com.solrovia.playfi.widget.ListItem;

/**
 * It acts on a finished click, while the plus and minus buttons act on raw touch-up events.
 */
class TextClickListener implements View.OnClickListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;
    final TextView counterView;

    TextClickListener(GenericListAdapter adapter, ListItem item, int position, TextView counterView) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.counterView = counterView;
    }

    @Override
    public void onClick(View v) {
        // The counter TextView itself is passed on, so the listener can read or change the shown
        // count; this class leaves the item untouched.
        adapter.adapterListener.onCounterClicked(item, position, counterView);
    }
}
