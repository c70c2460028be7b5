/*
 * Relays list edits from an ItemListAdapter to the RecyclerListFragment: a move becomes
 * onItemRangeMoved with its from and to indexes, a removal becomes onItemRemoved, and a finished
 * drag becomes onListChanged.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.widget.adapter.ItemListAdapter;

class ItemRangeBridge implements ItemListAdapter.OnListChangeListener {
    final RecyclerListFragment owner;

    ItemRangeBridge(final RecyclerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemMoved(final int fromIndex, final int toIndex) {
        owner.onItemRangeMoved(fromIndex, toIndex);
    }

    @Override
    public void onItemRemoved(final int removeIndex) {
        owner.onItemRemoved(removeIndex);
    }

    @Override
    public void onDragCompleted() {
        owner.onListChanged();
    }
}
