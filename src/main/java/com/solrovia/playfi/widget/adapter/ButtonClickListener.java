/*
 * A click on the action view of a row (the audio cue or info button).
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;
import com.solrovia.playfi.widget.ListItem;

class ButtonClickListener implements View.OnClickListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    ButtonClickListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.adapterListener.onItemActionClicked(item, position);
    }
}
