/*
 * A Deezer album.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * Every field starts at its default (id 0, the rest null) until its setter runs; the setters store
 * values as given, and nothing here derives one field from another, so the cover, big cover and
 * thumbnail addresses are each set on their own.
 */
public class Album implements Serializable {
    private static final long serialVersionUID = 1L;
    private long albumId;
    private String albumTitle;
    /**
     * Artist is itself Serializable, so serializing an album writes this artist along with it.
     */
    private Artist albumsArtist;
    private String albumCover;
    private String coverBig;
    private String thumbnailUrl;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public Artist getAlbumsArtist() {
        return albumsArtist;
    }

    public void setAlbumsArtist(Artist albumsArtist) {
        this.albumsArtist = albumsArtist;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public String getCoverBig() {
        return coverBig;
    }

    public void setCoverBig(String coverBig) {
        this.coverBig = coverBig;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
