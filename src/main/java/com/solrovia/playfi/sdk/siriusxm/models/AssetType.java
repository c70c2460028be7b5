/*
 * The three kinds of asset: a channel, a show or an episode.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * AssetType values.
 */
public enum AssetType {
    CHANNEL, SHOW, EPISODE
}
