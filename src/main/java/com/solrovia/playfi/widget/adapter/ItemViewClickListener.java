/*
 * Handles clicks on a view in a row for one ListItem2. An item whose selection index is -1 is
 * reported to adapter.contextMenuListener with the clicked view and the holder's f() value. Any
 * other index makes the adapter show its own context menu.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.widget.ListItem2;

class ItemViewClickListener implements View.OnClickListener {
    final ItemListAdapter adapter;
    final ListItem2 item;
    final ItemListAdapter.ItemViewHolder holder;

    ItemViewClickListener(ItemListAdapter adapter, ListItem2 item, ItemListAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (item.getSelectionIndex() == -1) {
            // When no contextMenuListener is set, the click has no effect.
            if (adapter.contextMenuListener != null) {
                adapter.contextMenuListener.onItemMenuOpen(v, item, holder.getAdapterPosition());
            }
        } else {
            adapter.showContextMenu(v, item, holder.getAdapterPosition());
        }
    }
}
