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

    /** @return the market's city */
    public String getCity() {
        return name;
    }

    public String getName() {
        return name;
    }
}
