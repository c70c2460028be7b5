/*
 * Parses the genres list from the "items" array, one Genre per element in order. With no "items"
 * array the genres stay null, while an empty array gives a zero-length one.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The genres.
 */
public class GenreDataSet implements java.io.Serializable {

    private Genre[] genres;

    public GenreDataSet() {
    }

    public GenreDataSet(JSONObject json) {
        JSONArray genresJson = json.optJSONArray("items");
        if (genresJson != null) {
            genres = new Genre[genresJson.length()];
            for (int i = 0; i < genres.length; i++) {
                genres[i] = new Genre(genresJson.optJSONObject(i));
            }
        }
    }

    public Genre[] getGenres() {
        return genres;
    }
}
