/*
 * Restarts a zone module's play queue through the player manager, unless the previous source shows
 * that a restart has already happened. The outcome is reported on the main looper: failure posts
 * PlaybackFailedRunnable and success posts PlayQueueRestartedRunnable. Both follow-up runnables
 * reach the module through this task's module field.
 */
package com.solrovia.playfi.speaker;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.player.PlaybackSource;

class PlayQueueRestartTask implements Runnable {

    /**
     * Passed unchanged to the restart call as the last element of its argument array.
     */
    final boolean force;
    final ZoneModule module;

    PlayQueueRestartTask(ZoneModule zoneModule, boolean force) {
        this.module = zoneModule;
        this.force = force;
    }

    @Override
    public void run() {
        PlaybackSource sourceEnum = this.module.playerManager.getSource(this.module.getZone());
        PlaybackSource previousSourceEnum = this.module.playerManager.getPreviousSource(this.module.getZone());
        AppLog.debug(this.module.getModuleTag(), "sourceEnum: " + sourceEnum + ", previousSourceEnum: " + previousSourceEnum);
        // Returns before any restart or UI post, so neither follow-up runnable runs in this case.
        if (previousSourceEnum == PlaybackSource.NO_MUSIC_SOURCE) {
            AppLog.warn(this.module.getModuleTag(), "Previous source is NO_MUSIC_SOURCE. This usually means that restart was already called.");
            return;
        }
        // The call goes through the generic invoke entry with a numeric id and an argument array,
        // and its Object result is cast to Boolean; a result of any other type would throw
        // ClassCastException.
        boolean restarted = ((Boolean) this.module.playerManager.invoke(391810, new Object[]{"PLAYFI_SDK_ACCESS_KEY", this.module.zone, Boolean.valueOf(this.force)})).booleanValue();
        AppLog.debug(this.module.getModuleTag(), "restartPlayQueue - restarted: " + restarted);
        if (!restarted) {
            AppLog.error(this.module.getModuleTag(), "restartPlayQueue - FAILED!");
            new Handler(Looper.getMainLooper()).post(new PlaybackFailedRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new PlayQueueRestartedRunnable(this));
        }
    }
}
