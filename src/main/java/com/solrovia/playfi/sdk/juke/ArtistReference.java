/*
 * The artist an album names: id and name only.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Carries an artist's id and name as plain strings, each null until its setter runs.
 */
public class ArtistReference implements Serializable {
    /**
     * The fixed version id keeps serialized forms readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private String mId;
    private String mName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
