/*
 * When a popup menu closes, tells adapter.contextMenuListener with the item and position captured
 * at creation, then clears the adapter's popupMenu field.
 */
package com.solrovia.playfi.widget.adapter;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.ListItem2;

class PopupDismissListener implements PopupMenu.OnDismissListener {
    final ItemListAdapter adapter;
    final ListItem2 item;
    final int position;

    PopupDismissListener(ItemListAdapter adapter, ListItem2 item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onDismiss(PopupMenu popupMenu) {
        adapter.contextMenuListener.onMenuDismissed(popupMenu, item, position);
        // Cleared after the callback, so adapter.popupMenu still holds its value while
        // onMenuDismissed runs.
        adapter.popupMenu = null;
    }
}
