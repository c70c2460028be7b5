/*
 * Handles clicks on a bound row of ItemListAdapter. It reads the holder's f() value at click time,
 * logs it, and passes the row's root view, that value and the matching entry of adapter.items to
 * adapter.clickListener.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.AppLog;

class ItemClickListener implements View.OnClickListener {
    final ItemListAdapter adapter;
    final ItemListAdapter.ItemViewHolder holder;

    ItemClickListener(ItemListAdapter adapter, ItemListAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final int adapterPosition = holder.getAdapterPosition();
        AppLog.log("RecyclerViewAdapter", "onClick - adapterPosition: " + adapterPosition);
        // The value is used directly as an index into adapter.items, so it must be in range when
        // the click arrives.
        adapter.clickListener.onItemClicked(holder.rootView, adapterPosition, adapter.items.get(adapterPosition));
    }
}
