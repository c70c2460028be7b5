/*
 * Tells the grid layout how many columns each item covers, based on the span size of the item's
 * view type at that position.
 */
package com.solrovia.playfi.widget;

import androidx.recyclerview.widget.GridLayoutManager;

class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final RecyclerListFragment owner;
    final int spanCount;

    GridSpanSizeLookup(RecyclerListFragment owner, int spanCount) {
        super();
        this.owner = owner;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        ItemViewType type = owner.adapter.getItemType(position);
        // Every ItemViewType constant uses the no-argument constructor, so this value is 1 and
        // each item takes one column. A value of 0 would fill the row, for example 3 of 3 columns.
        switch (type.getSpanSize()) {
            case 0:
                return spanCount;
            case 1:
                return 1;
            default:
                return -1;
        }
    }
}
