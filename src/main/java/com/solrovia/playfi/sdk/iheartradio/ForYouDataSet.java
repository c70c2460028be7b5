package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: ForYouDataSet.
 */
public class ForYouDataSet implements java.io.Serializable {
}
