/*
 * Forwards the show and hide progress events from a GooglePlayTrackOptions run for an album to the
 * album list fragment.
 */
package com.solrovia.playfi.googleplaymusic;

/**
 * Progress listener for GooglePlayTrackOptions of an album.
 */
class AlbumTaskListener implements GooglePlayTrackOptions.ProgressListener {
    final GooglePlayMusicAlbumListFragment2 fragment;
    /**
     * Constructor for the listener.
     *
     * @param the_fragment  the calling fragment
     */
    AlbumTaskListener(GooglePlayMusicAlbumListFragment2 the_fragment) {
        fragment = the_fragment;
    }

    @Override
    public void onShowProgress() {
        fragment.showProgress();
    }

    @Override
    public void onHideProgress() {
        // Hide maps to dismissProgress, which posts to the fragment's dismiss handler instead of
        // closing the dialog directly.
        fragment.dismissProgress();
    }
}
