/*
 * Runnable that asks the zone module's player manager to refresh that module's zone.
 */
package com.solrovia.playfi.speaker;

class RefreshRunnable2 implements Runnable {

    final ZoneModule owner;

    RefreshRunnable2(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.playerManager.refreshZone(owner.zone);
    }
}
