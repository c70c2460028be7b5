package com.solrovia.playfi.sdk.juke;

/**
 *
 * EventListener represents a callback invoked when an event is received.
 *
 */
public interface EventListener {

    /**
     * Performs action on Event Received.
     */
    void onEvent();
}
