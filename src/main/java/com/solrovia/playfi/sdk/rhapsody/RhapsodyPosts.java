package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post (an editorial article with its tracks).
 */
public class RhapsodyPosts implements java.io.Serializable {

    private String id;
    private String name;
    private String content;
    private String image;

    public RhapsodyPosts() {
    }

    public RhapsodyPosts(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        content = json.isNull("content") ? null : json.optString("content", null);
        image = json.isNull("image") ? null : json.optString("image", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
