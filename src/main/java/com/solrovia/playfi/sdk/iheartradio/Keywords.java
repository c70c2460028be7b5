package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: Keywords.
 */
public class Keywords implements java.io.Serializable {
}
