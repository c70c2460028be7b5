package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a city of the live radio locations.
 */
public class City implements java.io.Serializable {
    int cityId;
    String name;
    int stateId;

    public int getCityId() {
        return cityId;
    }

    public String getName() {
        return name;
    }

    public int getStateId() {
        return stateId;
    }
}
