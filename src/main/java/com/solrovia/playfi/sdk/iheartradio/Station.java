package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a station found by a search.
 */
public class Station implements java.io.Serializable {
    int id;
    String name;
    String description;
    String stationType;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The kind of a featured station (a StationType name). */
    public String getStationType() {
        return stationType;
    }

    /** The station's id, as the search screens name it. */
    public int getStationId() {
        return id;
    }
}
