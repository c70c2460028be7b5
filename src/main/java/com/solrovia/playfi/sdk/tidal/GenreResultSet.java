/*
 * The genres of a section.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class GenreResultSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Filled by TidalManager.fetchGenres from "items"; the set that getGenres caches is shared by
     * every caller.
     */
    private Genre[] genres;

    public Genre[] getGenres() {
        return genres;
    }

    public void setGenres(Genre[] genres) {
        this.genres = genres;
    }
}
