/*
 * Posted on the main thread when the KKBOX session is released: a zone that still plays KKBOX
 * stops, and the listener hears that the player is ready again.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

class CleanupRunnable implements Runnable {

    final KKBoxSingleton2 service;

    CleanupRunnable(KKBoxSingleton2 service) {
        this.service = service;
    }

    @Override
    public void run() {
        Zone zone = service.getCaller();
        PlaybackSource source = PlayerManager.getInstance().getPlayingSource(zone);
        if (source == PlaybackSource.KKBOX_TRACK || source == PlaybackSource.KKBOX_RADIO) {
            PlayerManager.getInstance().stop(zone);
        }
        KKBoxListener listener = service.playerReadyListener;
        if (listener != null) {
            listener.onPlayerReady();
        }
    }
}
