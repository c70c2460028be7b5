package com.solrovia.playfi.siriusxm.playback;

/**
 * Told when a SiriusXM playback task has finished, whatever its result.
 */
public interface PlaybackListener {

    void onTaskFinished();
}
