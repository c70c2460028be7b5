package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search results.
 */
public class SearchDataSet implements java.io.Serializable {

    private Child[] childs;

    public SearchDataSet() {
    }

    public SearchDataSet(JSONObject json) {
        JSONArray childsJson = json.optJSONArray("items");
        if (childsJson != null) {
            childs = new Child[childsJson.length()];
            for (int i = 0; i < childs.length; i++) {
                childs[i] = new Child(childsJson.optJSONObject(i));
            }
        }
    }

    public Child[] getChilds() {
        return childs;
    }
}
