package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a guide item does when it is opened.
 */
public class Behaviors implements java.io.Serializable {

    private Action defaultBehavior;

    public Behaviors() {
    }

    public Behaviors(JSONObject json) {
        defaultBehavior = json.has("default") && !json.isNull("default") ? new Action(json.optJSONObject("default")) : null;
    }

    public Action getDefaultBehavior() {
        return defaultBehavior;
    }

    /**
     * The default action's name ("Play", "Browse", ...), or an empty string when there is none.
     */
    public String getDefaultBehaviourActionString() {
        return defaultBehavior != null && defaultBehavior.getActionName() != null ? defaultBehavior.getActionName() : "";
    }
}
