/*
 * Has the owning fragment update its empty view after each full onChanged notification; range
 * notifications are not overridden here.
 */
package com.solrovia.playfi.widget;

import androidx.recyclerview.widget.RecyclerView;

class ListDataObserver extends RecyclerView.AdapterDataObserver {
    final RecyclerListFragment owner;

    ListDataObserver(final RecyclerListFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        owner.updateEmptyView();
    }
}
