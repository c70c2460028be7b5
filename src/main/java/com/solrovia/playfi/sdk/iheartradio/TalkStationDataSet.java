package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: TalkStationDataSet.
 */
public class TalkStationDataSet implements java.io.Serializable {
}
