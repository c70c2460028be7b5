/*
 * Builds one track from a JSON object of the service, with getters for the values the manager
 * needs to queue and play it. The album may arrive either as an object or as a plain string, and
 * the constructor handles both. Both trackID and itemId come from "id"; the queue compares tracks
 * and the playlist requests name them by trackID. The parents array links the track to albums,
 * artists and genres for the manager's filters. playlistEntryId is not read from JSON; the manager
 * sets it when the track is listed from a playlist.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A track of the user's library.
 */
public class GooglePlayTrack implements java.io.Serializable {

    private String trackID;
    private String itemId;
    private String trackName;
    private String artistNameForCurrentTrack;
    private String streamUrl;
    private String artUrl;
    private String[] parents;
    private String albumNameForCurrentTrack;
    private String albumId;
    private String artistId;
    /**
     * Set by getPlaylistTracks to the id of the playlist the track was read from; stays null for
     * library tracks.
     */
    private String playlistEntryId;

    public GooglePlayTrack() {
    }

    public GooglePlayTrack(JSONObject json) {
        // Both identity fields come from the same "id" key.
        trackID = json.isNull("id") ? null : json.optString("id", null);
        itemId = json.isNull("id") ? null : json.optString("id", null);
        trackName = json.isNull("title") ? null : json.optString("title", null);
        artistNameForCurrentTrack = json.isNull("artistName") ? null : json.optString("artistName", null);
        streamUrl = json.isNull("streamUrl") ? null : json.optString("streamUrl", null);
        artUrl = json.isNull("image") ? null : json.optString("image", null);
        // "album" may be an object with "name" and "id" or a plain string; in the string case the
        // name is that string and albumId stays null.
        JSONObject album = json.optJSONObject("album");
        // A missing album, or an album object without "name", gives an empty name rather than
        // null.
        albumNameForCurrentTrack = album != null ? album.optString("name", "") : json.optString("album", "");
        albumId = album != null ? album.optString("id", null) : null;
        // artistId is set only when "artist" is an object; the artist name comes separately from
        // the top-level "artistName".
        artistId = json.optJSONObject("artist") != null ? json.optJSONObject("artist").optString("id", null) : null;
        JSONArray parentsJson = json.optJSONArray("parents");
        if (parentsJson != null) {
            parents = new String[parentsJson.length()];
            for (int i = 0; i < parents.length; i++) {
                parents[i] = parentsJson.optString(i);
            }
        }
    }

    public String getTrackID() {
        return trackID;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistNameForCurrentTrack() {
        return artistNameForCurrentTrack;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public String[] getParents() {
        return parents;
    }

    /** Where a track goes in the queue. */
    public enum QueueType {
        PLAY_NOW,
        PLAY_NEXT,
        ADD_TO_QUEUE
    }

    public String getAlbumNameForCurrentTrack() {
        return albumNameForCurrentTrack;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getArtistId() {
        return artistId;
    }

    /** The playlist the track was listed from, if any. */
    public String getPlaylistEntryId() {
        return playlistEntryId;
    }

    public void setPlaylistEntryId(String playlistId) {
        this.playlistEntryId = playlistId;
    }
}
