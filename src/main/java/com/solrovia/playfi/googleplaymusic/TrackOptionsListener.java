package com.solrovia.playfi.googleplaymusic;

/**
 * Shows the please-wait dialog of a songs list while a song is added to a playlist.
 */
class TrackOptionsListener implements GooglePlayTrackOptions.ProgressListener {
    private final Runnable show;
    private final Runnable hide;

    TrackOptionsListener(GooglePlayMusicSongsListFragment2 fragment) {
        show = fragment::showProgress;
        hide = fragment::postDismissProgress;
    }

    TrackOptionsListener(GooglePlayMusicTracksFragment fragment) {
        show = fragment::showProgressDialog;
        hide = fragment::postHideProgress;
    }

    @Override
    public void onShowProgress() {
        show.run();
    }

    @Override
    public void onHideProgress() {
        hide.run();
    }
}
