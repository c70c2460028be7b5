/*
 * The signed-in KKBOX user.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;

import java.io.Serializable;

/**
 * Playlist.getOwner returns this type; all fields start null.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * Holds the territory as the KKBoxPlayRequest.Territory enum rather than as a string.
     */
    private KKBoxPlayRequest.Territory territory;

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

    public KKBoxPlayRequest.Territory getTerritory() {
        return territory;
    }

    public void setTerritory(KKBoxPlayRequest.Territory territory) {
        this.territory = territory;
    }
}
