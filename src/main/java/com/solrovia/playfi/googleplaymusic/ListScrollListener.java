/*
 * Forwards the list's fling state to the fragment's adapter: setBusy(true) when a fling starts and
 * setBusy(false) on any other scroll state.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

import java.util.function.Consumer;

/**
 * Holds back the redraws of an artist's songs while the list is flung.
 */
class ListScrollListener implements AbsListView.OnScrollListener {
    private final Consumer<Boolean> pause;

    ListScrollListener(GooglePlayMusicTracksFragment fragment) {
        // The adapter is read at each scroll change, not at construction, so it can be set later.
        // A null adapter is skipped.
        pause = flinging -> {
            if (fragment.adapter != null) {
                fragment.adapter.setBusy(flinging);
            }
        };
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // An idle state and a touch scroll both pass false, so anything but a fling turns redraws
        // back on.
        pause.accept(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
