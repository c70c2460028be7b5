/*
 * An immutable value object with fourteen final fields, set once by the constructor and read back
 * through getters. The only logic is hasAlternative(), which reads the stored alternative id.
 * Being Serializable, it is written as a whole. That works because every field is a String or a
 * primitive.
 */
package com.solrovia.playfi.deezer.ui.browse;

import java.io.Serializable;

/**
 * The data of one track row of a Deezer track list: the track, its album, artist and the playlist
 * it is shown in. An alternative track id of -1 means the track has none.
 */
public class PlaylistEntry2 implements Serializable {

    private final String trackTitle;
    private final long trackId;
    /**
     * Holds -1 when there is no alternative. Any other value, 0 included, makes hasAlternative()
     * return true.
     */
    private final long alternativeTrackId;
    private final String artistName;
    private final String albumTitle;
    private final boolean readable;
    private final long albumId;
    private final long artistId;
    private final long playlistId;
    private final int artistNoOfAlbums;
    private final String albumThumbnailUrl;
    private final String artistThumbnailUrl;
    private final String playlistName;
    private final String albumCoverBig;

    /**
     * All arguments are positional, and several neighbours share a type (trackId,
     * alternativeTrackId, albumId, artistId and playlistId are all long). Swapping two of them
     * still compiles, so check the order at every call site.
     */
    public PlaylistEntry2(String trackTitle, long trackId, long alternativeTrackId, String artistName, String albumTitle, boolean readable, long albumId, long artistId, long playlistId, int artistNoOfAlbums, String albumThumbnailUrl, String artistThumbnailUrl, String playlistName, String albumCoverBig) {
        this.trackTitle = trackTitle;
        this.trackId = trackId;
        this.alternativeTrackId = alternativeTrackId;
        this.artistName = artistName;
        this.albumTitle = albumTitle;
        this.readable = readable;
        this.albumId = albumId;
        this.artistId = artistId;
        this.playlistId = playlistId;
        this.artistNoOfAlbums = artistNoOfAlbums;
        this.albumThumbnailUrl = albumThumbnailUrl;
        this.artistThumbnailUrl = artistThumbnailUrl;
        this.playlistName = playlistName;
        this.albumCoverBig = albumCoverBig;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public long getTrackId() {
        return trackId;
    }

    public long getAlternativeTrackId() {
        return alternativeTrackId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public boolean isReadable() {
        return readable;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public int getArtistNoOfAlbums() {
        return artistNoOfAlbums;
    }

    public String getAlbumThumbnailUrl() {
        return albumThumbnailUrl;
    }

    public String getArtistThumbnailUrl() {
        return artistThumbnailUrl;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getAlbumCoverBig() {
        return albumCoverBig;
    }

    /**
     * Compares with exactly -1. For example, an alternativeTrackId of -1 gives false, while 0 or
     * 12345 gives true. Any other negative number also counts as an alternative.
     */
    public boolean hasAlternative() {
        return alternativeTrackId != -1;
    }
}
