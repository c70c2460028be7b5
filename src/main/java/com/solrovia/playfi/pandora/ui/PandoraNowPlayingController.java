package com.solrovia.playfi.pandora.ui;

/**
 * Shared state between Pandora's playback and its station list: a station that starts playing
 * moves up in the recently-played order, so playback asks for the list to be loaded again.
 */
public class PandoraNowPlayingController {

    private static final PandoraNowPlayingController INSTANCE = new PandoraNowPlayingController();

    private boolean stationListRefreshRequested;

    public static PandoraNowPlayingController getInstance() {
        return INSTANCE;
    }

    public synchronized void requestStationListRefresh() {
        stationListRefreshRequested = true;
    }

    /**
     * Whether a refresh was asked for since the last call; the request is used up by this call.
     */
    public synchronized boolean isStationListRefreshRequested() {
        boolean requested = stationListRefreshRequested;
        stationListRefreshRequested = false;
        return requested;
    }
}
