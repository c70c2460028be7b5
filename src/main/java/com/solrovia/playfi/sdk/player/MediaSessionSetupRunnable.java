package com.solrovia.playfi.sdk.player;

/**
 * Starts the media session of the active zone on the player's handler.
 */
class MediaSessionSetupRunnable implements Runnable {
    private final PlayFiPlayer player;

    MediaSessionSetupRunnable(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.activeZone != null) {
            player.startMediaSessionInternal(player.activeZone);
        }
    }
}
