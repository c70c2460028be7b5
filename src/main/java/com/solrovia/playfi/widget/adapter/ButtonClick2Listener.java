/*
 * A click on the button of a button row.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;
import com.solrovia.playfi.widget.ListItem;

/**
 * The fields are fixed when the row is bound, so a reused row view needs a new listener, or it
 * reports the old item and position.
 */
class ButtonClick2Listener implements View.OnClickListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    ButtonClick2Listener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Every click is passed on, with no check on the item.
        adapter.adapterListener.onItemButtonClicked(item, position);
    }
}
