package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: Reporting.
 */
public class Reporting implements java.io.Serializable {
}
