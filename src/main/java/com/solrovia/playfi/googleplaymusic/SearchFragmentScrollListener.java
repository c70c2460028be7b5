/*
 * Reports every scroll state change to the hosting search activity and switches the album
 * adapter's fling mode. Only the list with id android.R.id.list toggles fling, and onScroll does
 * nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class SearchFragmentScrollListener implements AbsListView.OnScrollListener {
    final GooglePlayMusicSearchAlbumsListFragment fragment;

    SearchFragmentScrollListener(GooglePlayMusicSearchAlbumsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        ((GooglePlayMusicSearchFragmentActivity)fragment.getActivity()).onListScrolled();

        if (absListView.getId() == android.R.id.list) {
            // Fling mode is on only during SCROLL_STATE_FLING; idle and touch scrolling both turn
            // it off. A null adapter is skipped.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

                if (fragment.adapter != null) {
                    fragment.adapter.setScrolling(true);
                }
            }
            else {
                if (fragment.adapter != null) {
                    fragment.adapter.setScrolling(false);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}
