package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: CitiesDataSet.
 */
public class CitiesDataSet implements java.io.Serializable {
}
