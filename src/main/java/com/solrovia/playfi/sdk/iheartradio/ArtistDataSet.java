package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: ArtistDataSet.
 */
public class ArtistDataSet implements java.io.Serializable {
}
