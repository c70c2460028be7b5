package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: Station2.
 */
public class Station2 implements java.io.Serializable {
}
