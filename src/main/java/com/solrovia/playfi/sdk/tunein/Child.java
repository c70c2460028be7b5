/*
 * Reads one guide entry from a JSON object: its text fields, a playable flag, its default behavior
 * and its list of actions, with each nested object handed to the Behaviors or Action constructor.
 * The fields are set only in the constructor, and the getters return them as stored.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a guide list (station, show, link, ...).
 */
public class Child implements java.io.Serializable {

    private String guideId;
    private String type;
    private String title;
    private String subtitle;
    private String description;
    private String image;
    private String imageKey;
    private boolean playable;
    private Behaviors behaviors;
    private Action[] actions;

    public Child() {
    }

    public Child(JSONObject json) {
        // isNull is also true for a missing key, so a missing or JSON-null value leaves the field
        // null.
        guideId = json.isNull("guideId") ? null : json.optString("guideId", null);
        type = json.isNull("type") ? null : json.optString("type", null);
        title = json.isNull("title") ? null : json.optString("title", null);
        subtitle = json.isNull("subtitle") ? null : json.optString("subtitle", null);
        description = json.isNull("description") ? null : json.optString("description", null);
        image = json.isNull("image") ? null : json.optString("image", null);
        imageKey = json.isNull("imageKey") ? null : json.optString("imageKey", null);
        // optBoolean gives false when the key is missing or is not a boolean.
        playable = json.optBoolean("playable");
        // Without a non-null behaviors object, behaviors stays null.
        behaviors = json.has("behaviors") && !json.isNull("behaviors") ? new Behaviors(json.optJSONObject("behaviors")) : null;
        JSONArray actionsJson = json.optJSONArray("actions");
        // With no actions array, actions stays null; otherwise each element becomes an Action, in
        // order.
        if (actionsJson != null) {
            actions = new Action[actionsJson.length()];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = new Action(actionsJson.optJSONObject(i));
            }
        }
    }

    public String getGuideId() {
        return guideId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getImageKey() {
        return imageKey;
    }

    public boolean isPlayable() {
        return playable;
    }

    public Behaviors getBehaviors() {
        return behaviors;
    }

    /**
     * The array itself is returned, so changes a caller makes to it show here too.
     */
    public Action[] getActions() {
        return actions;
    }
}
