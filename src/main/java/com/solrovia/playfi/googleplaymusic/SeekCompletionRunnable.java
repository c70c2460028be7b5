/*
 * Runs off the main thread after a seek to the end. It asks the player to advance the current zone
 * to the next track, and if that fails, signals the activity's endOfPlaylistHandler.
 */
package com.solrovia.playfi.googleplaymusic;

class SeekCompletionRunnable implements Runnable{

    final NowPlayingSeekBarListener seekListener;

    SeekCompletionRunnable(NowPlayingSeekBarListener seekListener){
        this.seekListener = seekListener;
    }

    @Override
    public void run() {

            boolean successfulSkip = seekListener.activity.playerManager.next(seekListener.activity.playbackManager.getCurrentZone());
            boolean songFinished = !successfulSkip;

            if (songFinished) {

                // Posting an empty message moves the end-of-playlist handling onto the handler's
                // thread instead of this background thread.
                seekListener.activity.endOfPlaylistHandler.sendEmptyMessage(0);
            }
        }
}
