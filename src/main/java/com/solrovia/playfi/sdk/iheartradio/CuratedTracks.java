package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: CuratedTracks, one entry of a playlist: the track and the entry's
 * own id (a track can stand in a playlist more than once).
 */
public class CuratedTracks implements java.io.Serializable {
    int trackId;
    String id;

    public CuratedTracks(int trackId, String id) {
        this.trackId = trackId;
        this.id = id;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getId() {
        return id;
    }
}
