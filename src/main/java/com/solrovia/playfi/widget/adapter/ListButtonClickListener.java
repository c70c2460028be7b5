/*
 * Handles clicks on a row's list button. It reads the holder's f() value when clicked, logs it
 * under the RecyclerViewAdapter tag, and passes the matching adapter.items entry and that value to
 * adapter.selectListener.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.AppLog;

class ListButtonClickListener implements View.OnClickListener {
    final ItemListAdapter adapter;
    final ItemListAdapter.ItemViewHolder holder;

    ListButtonClickListener(ItemListAdapter adapter, ItemListAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final int adapterPosition = holder.getAdapterPosition();
        AppLog.log("RecyclerViewAdapter", "onListButtonClicked - adapterPosition: " + adapterPosition);
        // The item comes first here, while ItemClickListener passes the position before the item.
        adapter.selectListener.onItemSelected(adapter.items.get(adapterPosition), adapterPosition);
    }
}
