package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * Told when an episode that was left part-way can be continued.
 */
public interface SXMContinueListeningCallback {

    void onContinueListening(Episode episode, long positionMs);
}
