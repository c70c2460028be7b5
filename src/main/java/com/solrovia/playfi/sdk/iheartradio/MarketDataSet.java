package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: MarketDataSet.
 */
public class MarketDataSet implements java.io.Serializable {
}
