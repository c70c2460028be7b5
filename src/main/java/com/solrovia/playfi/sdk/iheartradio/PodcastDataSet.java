package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: PodcastDataSet.
 */
public class PodcastDataSet implements java.io.Serializable {
}
