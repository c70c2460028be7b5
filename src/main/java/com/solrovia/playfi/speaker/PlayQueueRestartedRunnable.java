/*
 * Runs on the main looper after a successful play queue restart. It registers the zone module as
 * both the metadata listener and the player listener for its zone, then marks the module as
 * reconnecting. The casts require the module to implement both MetadataListener and
 * PlayerListener.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.player.MetadataListener;
import com.solrovia.playfi.sdk.player.PlayerListener;

class PlayQueueRestartedRunnable implements Runnable {

    final PlayQueueRestartTask task;

    PlayQueueRestartedRunnable(PlayQueueRestartTask playQueueRestartTask) {
        this.task = playQueueRestartTask;
    }

    @Override  // java.lang.Runnable
    public void run() {
        this.task.module.playerManager.addMetadataListener((MetadataListener) this.task.module, this.task.module.zone);
        this.task.module.playerManager.addPlayerListener((PlayerListener) this.task.module, this.task.module.zone);
        this.task.module.isReconnecting = true;
    }
}
