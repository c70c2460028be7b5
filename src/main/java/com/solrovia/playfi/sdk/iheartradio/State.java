package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a state of the live radio locations.
 */
public class State implements java.io.Serializable {
    int stateId;
    String stateName;
    String abbreviation;

    public int getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}
