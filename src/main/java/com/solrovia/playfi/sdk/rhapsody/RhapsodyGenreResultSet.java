/*
 * Turns one JSON page into an array of genres, each with its own subgenre tree, plus the page
 * offset; setters can replace either value.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of genres.
 */
public class RhapsodyGenreResultSet implements java.io.Serializable {

    private RhapsodyGenre[] genres;
    private int offset;

    public RhapsodyGenreResultSet() {
    }

    public RhapsodyGenreResultSet(JSONObject json) {
        JSONArray genresJson = json.optJSONArray("items");
        // If items is missing or not an array, genres stays null instead of empty.
        if (genresJson != null) {
            genres = new RhapsodyGenre[genresJson.length()];
            for (int i = 0; i < genres.length; i++) {
                genres[i] = new RhapsodyGenre(genresJson.optJSONObject(i));
            }
        }
        // optInt yields 0 for a missing or non-numeric offset.
        offset = json.optInt("offset");
    }

    public RhapsodyGenre[] getGenres() {
        return genres;
    }

    public void setGenres(RhapsodyGenre[] genres) {
        this.genres = genres;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
