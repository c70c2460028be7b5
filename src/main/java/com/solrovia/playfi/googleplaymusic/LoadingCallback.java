/*
 * Forwards loading signals from GooglePlayTrackOptions to the genre album fragment, showing its
 * progress container on showLoading and its list on showList.
 */
package com.solrovia.playfi.googleplaymusic;

class LoadingCallback implements GooglePlayTrackOptions.LoadingListener {
    private final GooglePlayMusicGenreAlbumListFragment fragment;

    LoadingCallback(final GooglePlayMusicGenreAlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showLoading() {
        this.fragment.showProgress();
    }

    @Override
    public void showList() {
        this.fragment.showList();

    }
}
