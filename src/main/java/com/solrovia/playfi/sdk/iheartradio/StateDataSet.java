package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: StateDataSet.
 */
public class StateDataSet implements java.io.Serializable {
}
