package com.solrovia.playfi.sdk.iheartradio;

/**
 * Loads a custom radio station off the caller's thread and keeps the tracks that the user voted
 * up and down on it.
 */
class CustomRadioLoader implements Runnable {

    private final IHeartRadioPlayback playback;
    private final String stationId;

    CustomRadioLoader(IHeartRadioPlayback playback, String stationId) {
        this.playback = playback;
        this.stationId = stationId;
    }

    @Override
    public void run() {
        try {
            CustomRadioDataSet set = playback.getCustomRadioDataSet(stationId);
            if ((set != null) && (set.getErrors() == null) && (set.getCustomRadio() != null) && (set.getCustomRadio().length > 0)) {
                playback.addLongIds(set.getCustomRadio()[0].getThumpsUp(), set.getCustomRadio()[0].getThumpsDown());
            }
        } catch (RuntimeException e) {
            IHeartLog.logTagged(IHeartRadioPlayback.logTag, "custom radio not loaded: " + e);
        }
    }
}
