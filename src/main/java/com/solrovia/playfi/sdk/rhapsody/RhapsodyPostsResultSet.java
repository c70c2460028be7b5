/*
 * Reads one page of posts from JSON: each object in "items" becomes a RhapsodyPosts, and "offset"
 * is kept beside them.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of posts.
 */
public class RhapsodyPostsResultSet implements java.io.Serializable {

    private RhapsodyPosts[] postses;
    private int offset;

    public RhapsodyPostsResultSet() {
    }

    public RhapsodyPostsResultSet(JSONObject json) {
        // Without an "items" array, postses stays null rather than empty.
        JSONArray postsesJson = json.optJSONArray("items");
        if (postsesJson != null) {
            postses = new RhapsodyPosts[postsesJson.length()];
            for (int i = 0; i < postses.length; i++) {
                postses[i] = new RhapsodyPosts(postsesJson.optJSONObject(i));
            }
        }
        // 0 when "offset" is missing or not a number.
        offset = json.optInt("offset");
    }

    public RhapsodyPosts[] getPostses() {
        return postses;
    }

    public void setPostses(RhapsodyPosts[] postses) {
        this.postses = postses;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
