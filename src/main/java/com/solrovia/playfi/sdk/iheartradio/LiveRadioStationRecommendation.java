package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: live stations recommended to the user.
 */
public class LiveRadioStationRecommendation implements java.io.Serializable {
    Error[] errors;
    int[] liveRadioStationRecs;

    public Error[] getErrors() {
        return errors;
    }

    public int[] getLiveRadioStationRecs() {
        return liveRadioStationRecs;
    }
}
