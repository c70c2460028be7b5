package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

import java.util.function.Consumer;

/**
 * Holds back the loading of artist art while the list is flung; the rows get their art once it stops.
 */
class ArtistsScrollListener implements AbsListView.OnScrollListener {
    private final Consumer<Boolean> pause;

    ArtistsScrollListener(GooglePlayMusicArtistsListFragment fragment) {
        pause = flinging -> {
            if (fragment.adapter != null) {
                fragment.adapter.setScrolling(flinging);
            }
        };
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        pause.accept(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
