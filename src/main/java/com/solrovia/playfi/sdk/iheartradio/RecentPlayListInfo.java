package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: RecentPlayListInfo, the stations the user played last.
 */
public class RecentPlayListInfo implements java.io.Serializable {
    CustomRadioInfo[] hits;

    public CustomRadioInfo[] getHits() {
        return hits;
    }

    public int getHitsCount() {
        return hits == null ? 0 : hits.length;
    }
}
