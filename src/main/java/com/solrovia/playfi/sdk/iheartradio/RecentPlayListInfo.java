package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: RecentPlayListInfo.
 */
public class RecentPlayListInfo implements java.io.Serializable {
}
