package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: MarketDataSet.
 */
public class MarketDataSet implements java.io.Serializable {
    int marketId;
    String name;

    public int getMarketId() {
        return marketId;
    }

    public String getName() {
        return name;
    }
}
