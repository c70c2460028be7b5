package com.solrovia.playfi.sdk.player;

/**
 * Tells the zone's listeners that its stream started.
 */
class StreamPreparedListener implements MediaRecorderGst.OnPreparedListener {
    private final PlayFiPlayer player;

    StreamPreparedListener(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(int zoneIndex) {
        player.notifyPlayStarted(zoneIndex);
    }
}
