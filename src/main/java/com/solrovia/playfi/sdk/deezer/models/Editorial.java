/*
 * An editorial section of the browse screen (a genre).
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * Every field keeps its default (id 0, name and picture null) until set; the setters store values
 * as given.
 */
public class Editorial implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    /**
     * Returned exactly as stored; nothing here builds or checks an address from it.
     */
    private String picture;

    public long getId() {
        return id;
    }

    public void setId(long id) {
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
