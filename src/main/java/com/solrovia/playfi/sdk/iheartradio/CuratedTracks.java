package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: CuratedTracks.
 */
public class CuratedTracks implements java.io.Serializable {
}
