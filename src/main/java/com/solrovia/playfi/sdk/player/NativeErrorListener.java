package com.solrovia.playfi.sdk.player;

/**
 * Tells the zone's state listeners that its stream failed.
 */
class NativeErrorListener implements MediaRecorderGst.OnErrorListener {
    private final PlayFiPlayer player;

    NativeErrorListener(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void onError(int zoneIndex, int errorCode) {
        player.notifyStateListeners(MediaErrorCode.MEDIA_ERROR_UNKNOWN, zoneIndex);
    }
}
