/*
 * A TimerTask that calls refresh on its SettingsManager each time its Timer fires.
 */
package com.solrovia.playfi.sdk.deezer;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    final SettingsManager backend;

    RefreshTask(SettingsManager backend) {
        this.backend = backend;
    }

    @Override
    public void run() {
        backend.refresh();
    }
}
