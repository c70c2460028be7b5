/*
 * Passes a chosen popup menu item to adapter.contextMenuListener. It adds the ListItem2 and
 * position fixed when this listener was built, and the adapter's popupMenu field as read at click
 * time.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.ListItem2;

class ItemMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final ItemListAdapter adapter;
    final ListItem2 item;
    /**
     * Captured when the menu was set up and not re-read when an item is chosen.
     */
    final int position;

    ItemMenuItemClickListener(ItemListAdapter adapter, ListItem2 item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return adapter.contextMenuListener.onMenuItemClicked(adapter.popupMenu, menuItem, item, position);
    }
}
