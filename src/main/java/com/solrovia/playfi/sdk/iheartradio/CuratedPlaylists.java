package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: CuratedPlaylists.
 */
public class CuratedPlaylists implements java.io.Serializable {
}
