/*
 * Runnable that asks the zone module to update its module state when run.
 */
package com.solrovia.playfi.speaker;

/**
 * Refreshes the module state.
 */
class RefreshRunnable implements Runnable {
    final ZoneModule screen;

    RefreshRunnable(ZoneModule zoneModule) {
        this.screen = zoneModule;
    }

    public void run() {
        screen.updateModuleState();
    }
}
