package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: City.
 */
public class City implements java.io.Serializable {
}
