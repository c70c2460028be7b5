package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: cities of an answer.
 */
public class CitiesDataSet implements java.io.Serializable {
    Error[] errors;
    City[] cities;

    public Error[] getErrors() {
        return errors;
    }

    public City[] getCities() {
        return cities;
    }
}
