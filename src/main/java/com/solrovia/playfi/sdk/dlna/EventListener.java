package com.solrovia.playfi.sdk.dlna;

/**
 * Told when the state of the connection to the selected DLNA media server changes.
 */
public interface EventListener {

    void onStateChanged(DlnaState state);
}
