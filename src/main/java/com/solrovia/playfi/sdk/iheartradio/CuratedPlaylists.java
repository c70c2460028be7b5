package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: CuratedPlaylists.
 */
public class CuratedPlaylists implements java.io.Serializable {
    StreamingUrlInfo[] playlists;

    public StreamingUrlInfo[] getPlaylists() {
        return playlists;
    }
}
