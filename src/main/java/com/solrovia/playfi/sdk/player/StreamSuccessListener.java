package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Marks the zone's stream as running once the speakers take it.
 */
class StreamSuccessListener implements MediaRecorderGst.OnStreamSuccessListener {
    private final PlayFiPlayer player;

    StreamSuccessListener(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void onStreamSuccess(int zoneIndex) {
        player.markPrepared(PlayFiController.getInstance().getZoneFromIndex(zoneIndex));
    }
}
