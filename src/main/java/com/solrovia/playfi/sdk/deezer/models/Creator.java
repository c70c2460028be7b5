/*
 * The user who made a Deezer playlist.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * Exposes getters only; no constructor or setter here assigns the fields, so an instance made with
 * new reports id 0 and a null name.
 */
public class Creator implements Serializable {
    private static final long serialVersionUID = 1L;
    private long creatorId;
    private String creatorName;

    public long getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }
}
