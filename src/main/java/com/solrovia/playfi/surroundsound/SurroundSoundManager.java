package com.solrovia.playfi.surroundsound;

import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the surround sets that were taken apart for a speaker update, so that
 * RearSetupNotificationService sets them up again once the update is done.
 */
public final class SurroundSoundManager {

    private static final SurroundSoundManager instance = new SurroundSoundManager();

    private final List<HomeTheaterConfig> pendingSetups = new ArrayList<>();

    private SurroundSoundManager() {
    }

    public static SurroundSoundManager getInstance() {
        return instance;
    }

    /**
     * Records a surround set that was deleted before an update, to be set up again after it.
     */
    public synchronized void removeSetup(HomeTheaterConfig setup) {
        if (!pendingSetups.contains(setup)) {
            pendingSetups.add(setup);
        }
    }

    public synchronized boolean hasPendingSetup() {
        return !pendingSetups.isEmpty();
    }

    /**
     * @return the sets still to be set up again; the caller takes them off as it works through them
     */
    public synchronized List<HomeTheaterConfig> getPendingSetups() {
        return pendingSetups;
    }

    public synchronized void onSetupComplete(HomeTheaterConfig setup) {
        pendingSetups.remove(setup);
    }

    /** Forgets the sets once the setting up is over. */
    public synchronized void cleanup() {
        pendingSetups.clear();
    }

    /** Forgets the sets when the update screen starts again. */
    public synchronized void clear() {
        pendingSetups.clear();
    }
}
