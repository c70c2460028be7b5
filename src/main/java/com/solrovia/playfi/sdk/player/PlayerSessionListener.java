/*
 * Passes every session callback on to the player's refreshSession, without the list or the error
 * text, except a failed load, which only goes to the player's log with its message. It keeps no
 * state besides the player it was built with.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;

import java.util.List;

/**
 * Brings the player's notification and media session up to date when the speakers' sessions
 * change.
 */
class PlayerSessionListener implements PlayFiSessionListener {

    private final PlayFiPlayer player;

    PlayerSessionListener(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void onSessionsAdded(List<PlayFiSession> sessionList, String errorMessage) {
        player.refreshSession();
    }

    @Override
    public void onSessionsChanged(List<PlayFiSession> sessionList, String errorMessage) {
        player.refreshSession();
    }

    @Override
    public void onSessionRemoved(String errorMessage) {
        player.refreshSession();
    }

    @Override
    public void onSessionsLoaded(List<PlayFiSession> sessionList, String errorMessage) {
        player.refreshSession();
    }

    @Override
    public void onSessionsFailed(List<PlayFiSession> sessionList, String errorMessage) {
        // No refresh here, so the player's notification and media session stay as they were.
        player.logMessage("sessions failed: " + errorMessage);
    }
}
