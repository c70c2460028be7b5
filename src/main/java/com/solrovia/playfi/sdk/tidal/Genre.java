/*
 * A Tidal genre; its path names it in requests.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Genre implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Also filled from a "title" key through TidalManager's alias table.
     */
    private String name;
    /**
     * Put into request paths as /genres/PATH/...; the alias table also fills it from an "id" key.
     */
    private String path;
    /**
     * An image id for TidalImageUrls, which gives null for a missing or empty id.
     */
    private String image;
    /**
     * These flags tell which lists the genre offers; as plain booleans they are false when nothing
     * fills them.
     */
    private boolean hasAlbums;
    private boolean hasPlaylists;
    private boolean hasTracks;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isHasAlbums() {
        return hasAlbums;
    }

    public void setHasAlbums(boolean hasAlbums) {
        this.hasAlbums = hasAlbums;
    }

    public boolean isHasPlaylists() {
        return hasPlaylists;
    }

    public void setHasPlaylists(boolean hasPlaylists) {
        this.hasPlaylists = hasPlaylists;
    }

    public boolean isHasTracks() {
        return hasTracks;
    }

    public void setHasTracks(boolean hasTracks) {
        this.hasTracks = hasTracks;
    }
}
