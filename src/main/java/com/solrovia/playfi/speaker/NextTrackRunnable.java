package com.solrovia.playfi.speaker;

/**
 * Steps the module's zone on to the next track, off the main thread.
 */
class NextTrackRunnable implements Runnable {
    private final ZoneModule module;

    NextTrackRunnable(ZoneModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        module.playerManager.next(module.getZone());
    }
}
