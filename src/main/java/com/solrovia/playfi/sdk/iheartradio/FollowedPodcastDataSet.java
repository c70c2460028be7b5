package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: FollowedPodcastDataSet.
 */
public class FollowedPodcastDataSet implements java.io.Serializable {
}
