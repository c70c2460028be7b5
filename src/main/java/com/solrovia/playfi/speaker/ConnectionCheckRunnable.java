/*
 * Asks the player manager whether the module's zone is reachable and hands the answer to a
 * ModuleVisibilityRunnable posted on the main looper, so that runnable's work happens on the UI
 * thread whichever thread ran the check.
 */
package com.solrovia.playfi.speaker;

import android.os.Handler;
import android.os.Looper;

class ConnectionCheckRunnable implements Runnable {

    final ZoneModule module;

    ConnectionCheckRunnable(ZoneModule zoneModule) {
        this.module = zoneModule;
    }

    @Override  // java.lang.Runnable
    public void run() {
        boolean isReachable;
        isReachable = this.module.playerManager.isReachable(this.module.zone);
        // A fresh Handler bound to the main looper is enough, since it serves only to post this
        // one runnable.
        new Handler(Looper.getMainLooper()).post(new ModuleVisibilityRunnable(this, isReachable));
    }
}
