/*
 * Holds one like or dislike, either parsed from JSON or filled in through setters: the asset id,
 * its type and whether it is liked.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A like or dislike of an item.
 */
public class LikeInfo implements java.io.Serializable {

    private String assetId;
    private AssetType assetType;
    private boolean liked;

    public LikeInfo() {
    }

    public LikeInfo(JSONObject json) {
        assetId = json.isNull("assetId") ? null : json.optString("assetId", null);
        // The text must match an AssetType constant name exactly, case included, or valueOf throws
        // IllegalArgumentException. A missing key gives null.
        assetType = json.has("assetType") ? AssetType.valueOf(json.optString("assetType")) : null;
        // Gives false when absent, so a missing flag reads as not liked.
        liked = json.optBoolean("liked");
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public void setAssetType(AssetType assetType) {
        this.assetType = assetType;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
