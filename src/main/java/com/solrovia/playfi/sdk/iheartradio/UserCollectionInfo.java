/*
 * Holds the user's curated playlists, starting as an empty array so the count is 0 before any set.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: UserCollectionInfo.
 */
public class UserCollectionInfo implements java.io.Serializable {
    CuratedPlaylists[] curatedPlaylists = new CuratedPlaylists[0];

    /** The user's playlists. */
    public CuratedPlaylists[] getCuratedPlaylists() {
        return curatedPlaylists;
    }

    /**
     * The count reads this array's length directly, so the array passed must not be null.
     */
    public void setCuratedPlaylists(CuratedPlaylists[] curatedPlaylists) {
        this.curatedPlaylists = curatedPlaylists;
    }

    public int getCuratedPlaylistsCount() {
        return curatedPlaylists.length;
    }
}
