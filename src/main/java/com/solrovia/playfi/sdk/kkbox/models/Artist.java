/*
 * A KKBOX artist; images go from small to large.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Track reaches the artist through Album.getArtist to get the name it shows in the queue.
 */
public class Artist implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * ImageUtility takes index 0 for SMALL, the last entry for LARGE, and length/2 for any other
     * size, so with 4 images the pick is index 2.
     */
    private String[] images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }
}
