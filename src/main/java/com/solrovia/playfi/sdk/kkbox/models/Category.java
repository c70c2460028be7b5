/*
 * A category of albums or playlists.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Plain holder whose fields are all null until set; its name text is read through getTitle rather
 * than getName.
 */
public class Category implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    /**
     * Read in the same small-to-large order as other images, so ImageUtility's choice of index
     * applies to it too.
     */
    private String[] images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }
}
