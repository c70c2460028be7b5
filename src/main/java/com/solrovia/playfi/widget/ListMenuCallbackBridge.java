package com.solrovia.playfi.widget;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.adapter.ItemListAdapter;

/**
 * Recycler counterpart of MenuCallbackBridge. It forwards ListItem2 menu and item-view callbacks
 * to the owning RecyclerListFragment.
 */
class ListMenuCallbackBridge implements ItemListAdapter.ContextMenuListener {
    final RecyclerListFragment owner;

    ListMenuCallbackBridge(final RecyclerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(final PopupMenu menu, final MenuItem item, final ListItem2 listItem, final int position) {
        // The owner's result is returned unchanged to the adapter.
        return owner.onMenuItemClick(menu, item, listItem, position);
    }

    @Override
    public void onMenuShown(final PopupMenu menu, final ListItem2 listItem, final int position) {
        owner.onMenuShown(menu, listItem, position);
    }

    @Override
    public void onPrepareMenu(PopupMenu menu, ListItem2 listItem, int position) {
        owner.onPrepareMenu(menu, listItem, position);
    }

    @Override
    public void onItemViewClick(View view, ListItem2 listItem, int position) {
        owner.onItemViewClick(view, listItem, position);
    }
}
