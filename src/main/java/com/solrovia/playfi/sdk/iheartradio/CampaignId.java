package com.solrovia.playfi.sdk.iheartradio;

/**
 * Campaigns whose collections the For You screen shows; the ordinal is sent.
 */
public enum CampaignId {
    FORYOU_COLLECTIONS, PLAYLIST_COLLECTIONS
}
