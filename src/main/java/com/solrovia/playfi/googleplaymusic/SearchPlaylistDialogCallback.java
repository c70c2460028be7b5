/*
 * Connects playlist option tasks started from search results to the search albums fragment.
 */
package com.solrovia.playfi.googleplaymusic;

class SearchPlaylistDialogCallback implements GooglePlayTrackOptions.OptionsCallback{
    final GooglePlayMusicSearchAlbumsListFragment fragment;

    SearchPlaylistDialogCallback(GooglePlayMusicSearchAlbumsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskStarted() {
        fragment.showProgressDialog();
    }

    @Override
    public void onTaskFinished() {
        // Unlike the library callback, finishing only posts a dismiss of the progress dialog and
        // does not refresh.
        fragment.sendDismissProgressMessage();
    }
}
