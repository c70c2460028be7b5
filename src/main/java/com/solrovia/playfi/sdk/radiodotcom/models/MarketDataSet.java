/*
 * Turns the "items" array of a JSON page into Market objects in answer order and can list their
 * ids as an int[], the form that RadioDotComService.getStations and getPodcasts take as market
 * filters.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of markets.
 */
public class MarketDataSet implements java.io.Serializable {

    private Market[] markets;

    public MarketDataSet() {
    }

    public MarketDataSet(JSONObject json) {
        JSONArray marketsJson = json.optJSONArray("items");
        if (marketsJson != null) {
            markets = new Market[marketsJson.length()];
            for (int i = 0; i < markets.length; i++) {
                markets[i] = new Market(marketsJson.optJSONObject(i));
            }
        }
    }

    public Market[] getMarkets() {
        return markets;
    }

    public void setMarkets(Market[] markets) {
        this.markets = markets;
    }

    /**
     * The ids of all markets, in list order; null when there are no markets.
     */
    public int[] getMarketIDs() {
        // An empty page also gives null, so when passed on as a filter it is left out of the
        // query, since RadioDotComHttp.ids keeps null as null.
        if (markets == null || markets.length == 0) {
            return null;
        }
        int[] ids = new int[markets.length];
        for (int i = 0; i < markets.length; i++) {
            ids[i] = markets[i].getID();
        }
        return ids;
    }
}
