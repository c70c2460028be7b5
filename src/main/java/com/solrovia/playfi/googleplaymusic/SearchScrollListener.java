/*
 * Reacts to scroll state changes on a search songs list. Each change first hides the keyboard,
 * which requires the fragment's host to be a GooglePlayMusicSearchFragmentActivity for the cast to
 * succeed. A fling suspends the fragment's track adapter, and any other state resumes it.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class SearchScrollListener implements AbsListView.OnScrollListener {
    final GooglePlayMusicSongsListFragment fragment;

    SearchScrollListener(GooglePlayMusicSongsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ((GooglePlayMusicSearchFragmentActivity) fragment.getActivity()).hideKeyboard();

        // Only the list with id android.R.id.list toggles the adapter; other views still hide the
        // keyboard.
        if (view.getId() == android.R.id.list) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (fragment.trackAdapter != null) {
                    fragment.trackAdapter.setSuspended(true);
                }
            } else {
                if (fragment.trackAdapter != null) {
                    fragment.trackAdapter.setSuspended(false);
                }
            }
        }
    }

    /**
     * Scroll positions are ignored; only state changes matter here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
