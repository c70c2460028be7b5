package com.solrovia.playfi.sdk.iheartradio;

/**
 * Listens for changes of the iHeartRadio playback state.
 */
interface StateListener {
    /**
     * Invoked on the main thread when the playback state changes.
     */
    void onStateChanged();
}
