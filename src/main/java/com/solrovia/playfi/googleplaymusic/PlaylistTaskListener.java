/*
 * Forwards the show and hide progress events from a GooglePlayTrackOptions run to the playlist
 * tracks fragment, so the fragment's own progress display follows the work.
 */
package com.solrovia.playfi.googleplaymusic;

/**
 * Progress listener for GooglePlayTrackOptions.
 */
class PlaylistTaskListener implements GooglePlayTrackOptions.ProgressListener {
    final GooglePlayPlaylistTracksListFragment fragment;
    /**
     * Constructor for the listener.
     *
     * @param the_fragment  the calling fragment
     */
    PlaylistTaskListener(GooglePlayPlaylistTracksListFragment the_fragment) {
        fragment = the_fragment;
    }

    @Override
    public void onShowProgress() {
        fragment.showProgress();
    }

    @Override
    public void onHideProgress() {
        // Hide maps straight to the fragment's hideProgress.
        fragment.hideProgress();
    }
}
