/*
 * Holds a genre's id and name with its stations. The stations are read from JSON or filled in
 * later through setStations, which getGenreCategories uses after fetching each genre's stations
 * separately.
 */
package com.solrovia.playfi.services.pandora;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A genre with its stations.
 */
public class GenreCategory implements java.io.Serializable {

    private String id;
    private String name;
    private PandoraStation[] stations;

    public GenreCategory() {
    }

    public GenreCategory(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        JSONArray stationsJson = json.optJSONArray("stations");
        // Without a stations array the field stays null; each element becomes a PandoraStation in
        // the same order.
        if (stationsJson != null) {
            stations = new PandoraStation[stationsJson.length()];
            for (int i = 0; i < stations.length; i++) {
                stations[i] = new PandoraStation(stationsJson.optJSONObject(i));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PandoraStation[] getStations() {
        return stations;
    }

    public void setStations(PandoraStation[] stations) {
        this.stations = stations;
    }
}
