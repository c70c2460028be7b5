/*
 * Forwards progress events to the now-playing activity: a start shows its progress dialog, and an
 * end asks for that dialog to be dismissed.
 */
package com.solrovia.playfi.googleplaymusic;

class NowPlayingPlaybackListener implements GooglePlayTrackOptions.ProgressListener {
    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingPlaybackListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressStart() {
        activity.showProgressDialog();
    }

    @Override
    public void onProgressEnd() {
        activity.requestDismissDialog();
    }
}
