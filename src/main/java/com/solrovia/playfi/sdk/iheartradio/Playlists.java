package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: Playlists.
 */
public class Playlists implements java.io.Serializable {
}
