/*
 * Hands ListView clicks to AdapterListFragment.onItemClicked, which splits the position into
 * header and item offsets. Clicks are dropped once onDestroyView has nulled listAdapter, so no
 * adapter lookup runs then.
 */
package com.solrovia.playfi.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Basic helper for {@link android.widget.AdapterView.OnItemClickListener}.
 */
class ListItemClickForwarder implements AdapterView.OnItemClickListener {
    final AdapterListFragment owner;

    ListItemClickForwarder(AdapterListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (owner.listAdapter != null) {
            owner.onItemClicked(adapterView, view, position, id);
        }
    }
}
