/*
 * Parses the likes returned after a change into an array of LikeInfo, one per element of "likes",
 * in order. The array stays null when the key is missing. Each element's assetType must name a
 * valid constant, or parsing fails.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's likes after a change.
 */
public class UserLikeDataSet implements java.io.Serializable {

    private LikeInfo[] likes;

    public UserLikeDataSet() {
    }

    public UserLikeDataSet(JSONObject json) {
        JSONArray likesJson = json.optJSONArray("likes");
        if (likesJson != null) {
            likes = new LikeInfo[likesJson.length()];
            for (int i = 0; i < likes.length; i++) {
                likes[i] = new LikeInfo(likesJson.optJSONObject(i));
            }
        }
    }

    public LikeInfo[] getLikes() {
        return likes;
    }
}
