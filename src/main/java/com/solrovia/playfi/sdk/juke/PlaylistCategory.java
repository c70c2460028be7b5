/*
 * The lists of public Juke playlists; the native layer gets the type number.
 */
package com.solrovia.playfi.sdk.juke;

public enum PlaylistCategory {
    PROMOTED(0),
    MOST_FOLLOWED(1);

    private final int type;

    PlaylistCategory(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
