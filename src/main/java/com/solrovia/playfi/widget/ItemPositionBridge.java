/*
 * Passes ItemListAdapter selection callbacks, the chosen item and its new position, straight to
 * the RecyclerListFragment's onItemSelected without altering either argument.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.widget.adapter.ItemListAdapter;

class ItemPositionBridge implements ItemListAdapter.OnItemSelectListener {
    final RecyclerListFragment owner;

    ItemPositionBridge(final RecyclerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(final ListItem2 genericItem, final int newPosition) {
        owner.onItemSelected(genericItem, newPosition);
    }
}
