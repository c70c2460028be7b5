/*
 * Reads a post from JSON: id, name and image as text, and its texts as RhapsodyPostContent
 * entries, whichever of the two shapes the response gives them in.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post (an editorial article with its tracks).
 */
public class RhapsodyPosts implements java.io.Serializable {

    private String id;
    private String name;
    private RhapsodyPostContent[] content;
    private String image;

    public RhapsodyPosts() {
    }

    public RhapsodyPosts(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        // The texts come as an array of {"content"} (short to long), or as one plain text.
        JSONArray contentJson = json.optJSONArray("content");
        if (contentJson != null) {
            content = new RhapsodyPostContent[contentJson.length()];
            for (int i = 0; i < content.length; i++) {
                JSONObject entry = contentJson.optJSONObject(i);
                // An entry that is an object has its "content" key read; any other entry, such as
                // a bare string, is taken whole as the text.
                content[i] = entry != null ? new RhapsodyPostContent(entry) : new RhapsodyPostContent(contentJson.optString(i, null));
            }
        } else if (!json.isNull("content") && json.has("content")) {
            content = new RhapsodyPostContent[]{new RhapsodyPostContent(json.optString("content"))};
        }
        image = json.isNull("image") ? null : json.optString("image", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public RhapsodyPostContent[] getContent() {
        return content;
    }

    public void setContent(RhapsodyPostContent[] content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
