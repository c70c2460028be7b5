/*
 * The switch of a row: the item keeps the new state, and the listener hears of it.
 */
package com.solrovia.playfi.widget.adapter;

import android.widget.CompoundButton;
import com.solrovia.playfi.widget.ListItem;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final GenericListAdapter adapter;
    final ListItem item;
    final int position;

    CheckedChangeListener(GenericListAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.setChecked(isChecked);
        adapter.adapterListener.onCheckChanged(item, position, buttonView, isChecked);
    }
}
