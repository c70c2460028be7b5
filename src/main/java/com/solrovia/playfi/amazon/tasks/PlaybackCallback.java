/*
 * Told when an Amazon play request has finished, whatever its outcome.
 */
package com.solrovia.playfi.amazon.tasks;

public interface PlaybackCallback {

    void onPlaybackFinished();
}
