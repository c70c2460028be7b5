package com.solrovia.playfi.qobuz.ui.common;

/**
 * Told when a play request that a Qobuz list started has ended, so that the list lets go of its
 * task and a new tap can start another.
 */
public interface SearchResultListener {

    /**
     * @param executeTask true when the tracks went to the speaker
     */
    void onTaskCleared(boolean executeTask);
}
