package com.solrovia.playfi.sdk.player;

/**
 * Tells the zone's listeners that its track ended, so that its source plays the next one.
 */
class StreamCompletionListener implements MediaRecorderGst.OnCompletionListener {
    private final PlayFiPlayer player;

    StreamCompletionListener(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(int zoneIndex) {
        player.onPlayerEvent(PlayerEvent.END_OF_TRACK, zoneIndex);
    }
}
