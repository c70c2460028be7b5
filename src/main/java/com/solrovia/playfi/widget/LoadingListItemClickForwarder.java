/*
 * Hands ListView clicks to LoadingListFragment.onItemClicked, which turns the raw position into
 * header and item offsets. A click is passed on only while the fragment holds a listAdapter.
 */
package com.solrovia.playfi.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Basic helper for {@link android.widget.AdapterView.OnItemClickListener}.
 */
class LoadingListItemClickForwarder implements AdapterView.OnItemClickListener {
    final LoadingListFragment owner;

    LoadingListItemClickForwarder(LoadingListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (owner.listAdapter != null) {
            owner.onItemClicked(adapterView, view, position, id);
        }
    }
}
