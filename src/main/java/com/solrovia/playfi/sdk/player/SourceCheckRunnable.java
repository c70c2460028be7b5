package com.solrovia.playfi.sdk.player;

/**
 * Shows the active zone's source again in the media session, on the player's handler.
 */
class SourceCheckRunnable implements Runnable {
    private final PlayFiPlayer player;

    SourceCheckRunnable(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.activeZone != null) {
            player.updateMediaSession(player.activeZone);
        }
    }
}
