/*
 * Tells the genre list's adapter, through setLoading, whether the list is being flung. If the
 * fragment has no adapter yet, the state change is dropped and not replayed later.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

import java.util.function.Consumer;

/**
 * Holds back the redraws of the genre list while it is flung.
 */
class GenresScrollListener implements AbsListView.OnScrollListener {
    private final Consumer<Boolean> pause;

    GenresScrollListener(GooglePlayGenresListFragment fragment) {
        pause = flinging -> {
            if (fragment.adapter != null) {
                fragment.adapter.setLoading(flinging);
            }
        };
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only SCROLL_STATE_FLING passes true; idle and touch scrolling both pass false.
        pause.accept(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
