/*
 * Passes each checked-state change of a row's compound button to adapter.checkedListener, together
 * with the ListItem2 captured when this listener was created.
 */
package com.solrovia.playfi.widget.adapter;

import android.widget.CompoundButton;

import com.solrovia.playfi.widget.ListItem2;

class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ItemListAdapter adapter;
    final ListItem2 item;

    ItemCheckedChangeListener(ItemListAdapter adapter, ListItem2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.checkedListener.onItemChecked(buttonView, item, isChecked);
    }
}
