package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: custom talk stations of an answer.
 */
public class TalkStationDataSet implements java.io.Serializable {
    Error[] errors;
    TalkStation[] talkStations;

    public Error[] getErrors() {
        return errors;
    }

    public TalkStation[] getTalkStations() {
        return talkStations;
    }
}
