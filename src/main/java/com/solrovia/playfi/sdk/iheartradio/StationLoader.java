package com.solrovia.playfi.sdk.iheartradio;

/**
 * Loads the recommendations of a live station off the caller's thread, then makes it the current
 * station, with scanning enabled when a recommendation was found.
 */
class StationLoader implements Runnable {

    private final IHeartRadioPlayback playback;
    private final LiveStation station;

    StationLoader(IHeartRadioPlayback playback, LiveStation station) {
        this.playback = playback;
        this.station = station;
    }

    @Override
    public void run() {
        station.setScanEnabled(playback.getRecommendedStation(station.getId()) != -1);
        playback.setCurrentLiveStation(station);
    }
}
