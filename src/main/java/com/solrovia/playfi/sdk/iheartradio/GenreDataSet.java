/*
 * Pairs the genres of one service answer with any errors it reported. Both arrays are filled from
 * outside and may be null.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: genres of an answer.
 */
public class GenreDataSet implements java.io.Serializable {
    Error[] errors;
    Genre[] genreInfo;

    public Error[] getErrors() {
        return errors;
    }

    public Genre[] getGenreInfo() {
        return genreInfo;
    }
}
