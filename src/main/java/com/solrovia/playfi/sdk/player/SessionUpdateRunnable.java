package com.solrovia.playfi.sdk.player;

/**
 * Shows a changed speaker session in the media session, on the player's handler.
 */
class SessionUpdateRunnable implements Runnable {
    private final PlayFiPlayer player;
    private final Object update;

    SessionUpdateRunnable(PlayFiPlayer player, Object update) {
        this.player = player;
        this.update = update;
    }

    @Override
    public void run() {
        player.updateMediaSession(update);
    }
}
