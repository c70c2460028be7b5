package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;

/**
 * Registers a session listener with the controller a little after the player asked for it.
 */
class ListenerCallbackRunnable implements Runnable {
    private final PlayFiPlayer player;
    private final PlayFiSessionListener listener;

    ListenerCallbackRunnable(PlayFiPlayer player, PlayFiSessionListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void run() {
        PlayFiController.getInstance().addSessionListener(listener);
    }
}
