package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: tracks of an answer.
 */
public class TrackDataSet implements java.io.Serializable {
    Error[] errors;
    Track[] tracks;

    public Error[] getErrors() {
        return errors;
    }

    public Track[] getTracks() {
        return tracks;
    }
}
