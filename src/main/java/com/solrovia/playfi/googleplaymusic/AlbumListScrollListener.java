package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

import java.util.function.Consumer;

/**
 * Holds back the loading of album art while the list is flung; the rows get their art once it stops.
 */
class AlbumListScrollListener implements AbsListView.OnScrollListener {
    private final Consumer<Boolean> pause;

    AlbumListScrollListener(GooglePlayAlbumsListFragment fragment) {
        pause = flinging -> {
            if (fragment.adapter != null) {
                fragment.adapter.setScrolling(flinging);
            }
        };
    }

    AlbumListScrollListener(GooglePlayMusicAlbumListFragment2 fragment) {
        pause = flinging -> {
            if (fragment.adapter != null) {
                fragment.adapter.setLoadingState(flinging);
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
