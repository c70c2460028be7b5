package com.solrovia.playfi.sdk.iheartradio;

/**
 * When a live station starts, asks off the caller's thread for the track it plays now.
 */
class LiveTrackLoader implements Runnable {

    private final IHeartRadioPlayback playback;

    LiveTrackLoader(IHeartRadioPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void run() {
        LiveStation station = playback.getCurrentLiveStation();
        if (station != null) {
            playback.requestLiveTrack(playback.getZone(), station.getName(), null, null, null, station.getDescription());
        }
    }
}
