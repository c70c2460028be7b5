package com.solrovia.playfi.speaker;

/**
 * Steps the module's zone back to the previous track, off the main thread.
 */
class PreviousTrackRunnable implements Runnable {
    private final ZoneModule module;

    PreviousTrackRunnable(ZoneModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        module.playerManager.previous(module.getZone());
    }
}
