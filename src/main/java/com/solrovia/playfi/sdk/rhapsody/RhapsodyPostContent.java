package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONObject;

/**
 * One text of a post (a post gives its text in several lengths, short first), in markdown.
 */
public class RhapsodyPostContent implements java.io.Serializable {

    private String content;

    public RhapsodyPostContent(String content) {
        this.content = content;
    }

    public RhapsodyPostContent(JSONObject json) {
        content = json.isNull("content") ? null : json.optString("content", null);
    }

    public String getContent() {
        return content;
    }
}
