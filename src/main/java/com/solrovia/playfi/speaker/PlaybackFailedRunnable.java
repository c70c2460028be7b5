/*
 * Runs on the main looper after a failed play queue restart, showing a short playback-failed toast
 * and then asking the zone module to update its state.
 */
package com.solrovia.playfi.speaker;

import android.widget.Toast;

import com.dish.playfi.R;

class PlaybackFailedRunnable implements Runnable {

    final PlayQueueRestartTask task;

    PlaybackFailedRunnable(PlayQueueRestartTask playQueueRestartTask) {
        this.task = playQueueRestartTask;
    }

    @Override  // java.lang.Runnable
    public void run() {
        // The application context ties the toast to the app rather than to the module's own
        // context.
        Toast.makeText(this.task.module.context.getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        this.task.module.updateModuleState();
    }
}
