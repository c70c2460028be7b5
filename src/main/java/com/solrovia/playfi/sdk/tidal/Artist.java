/*
 * A Tidal artist; the picture is an image id for TidalImageUrls.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Artist implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed, so a missing id stays null; it goes into /artists/ID request paths.
     */
    private Long id;
    /**
     * Also filled from a "title" key through TidalManager's alias table.
     */
    private String name;
    /**
     * An image id; the alias table also fills it from an "image" key.
     */
    private String picture;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
