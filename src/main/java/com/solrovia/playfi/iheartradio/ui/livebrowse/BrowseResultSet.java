/*
 * A plain holder that carries the state list and the city list as one Serializable result; both
 * fields start null and stay null until their setters run, and nothing ties the two sets to each
 * other.
 */
package com.solrovia.playfi.iheartradio.ui.livebrowse;

import com.solrovia.playfi.sdk.iheartradio.CitiesDataSet;
import com.solrovia.playfi.sdk.iheartradio.StateDataSet;

import java.io.Serializable;

/**
 * The states and cities that the browse-by-location screen lists, loaded together.
 */
public class BrowseResultSet implements Serializable {

    private StateDataSet stateData;

    private CitiesDataSet cityData;

    public StateDataSet getStateData() {
        return stateData;
    }

    public void setStateData(StateDataSet stateData) {
        this.stateData = stateData;
    }

    public CitiesDataSet getCityData() {
        return cityData;
    }

    public void setCityData(CitiesDataSet cityData) {
        this.cityData = cityData;
    }
}
