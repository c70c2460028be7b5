/*
 * Connects playlist option tasks started from the library albums list to that fragment.
 */
package com.solrovia.playfi.googleplaymusic;

class LibraryPlaylistDialogCallback implements GooglePlayTrackOptions.OptionsCallback {
    final GooglePlayAlbumsListFragment fragment;

    LibraryPlaylistDialogCallback(GooglePlayAlbumsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskStarted() {
        fragment.showProgressDialog();
    }

    @Override
    public void onTaskFinished() {
        // When the task ends, the fragment requests a refresh.
        fragment.requestRefresh();
    }
}
