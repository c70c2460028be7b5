package com.solrovia.playfi.sdk.dlna;

/**
 * Told when a call to the selected DLNA media server fails.
 */
public interface ErrorListener {

    void onError(DlnaResponseError error);
}
