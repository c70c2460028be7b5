package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: live stations of an answer.
 */
public class LiveRadioDataSet implements java.io.Serializable {
    Error[] errors;
    LiveStation[] liveRadioStations;

    public Error[] getErrors() {
        return errors;
    }

    public LiveStation[] getLiveRadioStations() {
        return liveRadioStations;
    }
}
