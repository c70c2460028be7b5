/*
 * A KKBOX playlist.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Plain serializable holder whose fields all start null and are set one by one.
 */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String description;
    /**
     * Images as an address array; ImageUtility can pick the small, middle or large one, and gives
     * null for none.
     */
    private String[] images;
    /**
     * Stored as text exactly as given; nothing here parses it or compares it as a time.
     */
    private String updatedAt;
    /**
     * Holds the owning User, with that user's id, name and territory enum.
     */
    private User owner;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }
}
