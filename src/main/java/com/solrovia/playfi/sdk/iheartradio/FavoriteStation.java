package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a station among the user's favourites.
 */
public class FavoriteStation implements java.io.Serializable {
    String id;
    String name;
    String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
