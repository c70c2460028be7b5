/*
 * Forwards progress events to a songs-list fragment: a start shows its progress dialog, and an end
 * asks it to schedule hiding the progress instead of hiding it at once.
 */
package com.solrovia.playfi.googleplaymusic;

class ArtistsFragmentListener implements GooglePlayTrackOptions.ProgressListener {
    final GooglePlayMusicSongsListFragment fragment;

    ArtistsFragmentListener(GooglePlayMusicSongsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressStart() {
        fragment.showProgressDialog();
    }

    @Override
    public void onProgressEnd() {
        fragment.scheduleHideProgress();
    }
}
