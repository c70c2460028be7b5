package com.solrovia.playfi.tidal.ui.widgets;

/**
 * Told when the user asks for more items of a paged list.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
