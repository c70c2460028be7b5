/*
 * Lets the RecyclerListFragment decide, through isDuplicateItem, whether an old and a new
 * ListItem2 have equal contents when ItemDiffCallback compares lists.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.widget.adapter.ItemDiffCallback;

class ItemComparatorBridge implements ItemDiffCallback.ContentComparator {
    final RecyclerListFragment owner;

    ItemComparatorBridge(final RecyclerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean areContentsEqual(final ListItem2 oldItem, final ListItem2 newItem) {
        return owner.isDuplicateItem(oldItem, newItem);
    }
}
