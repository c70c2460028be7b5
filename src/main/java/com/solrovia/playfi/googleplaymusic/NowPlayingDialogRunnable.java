/*
 * Shows the now-playing activity's progress dialog when run; the activity's progressDialog must
 * already be set.
 */
package com.solrovia.playfi.googleplaymusic;

class NowPlayingDialogRunnable implements Runnable {
    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingDialogRunnable(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressDialog.show();
    }
}
