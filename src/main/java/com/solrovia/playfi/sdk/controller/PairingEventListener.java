/*
 * Callback that receives a controller event together with a primary id and the zone it concerns.
 */
package com.solrovia.playfi.sdk.controller;

public interface PairingEventListener {
    void onStateChanged(ControllerEvent state, String primaryId, Zone secondaryId);
}
