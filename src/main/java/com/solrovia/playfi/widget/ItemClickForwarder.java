/*
 * Forwards row clicks from an ItemListAdapter to the RecyclerListFragment's onItemClicked,
 * reordering the arguments from view, position, item to view, item, position.
 */
package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.widget.adapter.ItemListAdapter;

class ItemClickForwarder implements ItemListAdapter.OnItemClickListener {
    final RecyclerListFragment owner;

    ItemClickForwarder(final RecyclerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClicked(final View view, final int position, final ListItem2 listItem) {
        owner.onItemClicked(view, listItem, position);
    }
}
