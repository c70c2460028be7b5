/*
 * Turns the "items" array of a JSON page into Category objects in the same order; without that
 * array the field stays null, not empty, and the setter can replace it.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of podcast categories.
 */
public class CategoryDataSet implements java.io.Serializable {

    private Category[] category;

    public CategoryDataSet() {
    }

    public CategoryDataSet(JSONObject json) {
        JSONArray categoryJson = json.optJSONArray("items");
        if (categoryJson != null) {
            category = new Category[categoryJson.length()];
            for (int i = 0; i < category.length; i++) {
                category[i] = new Category(categoryJson.optJSONObject(i));
            }
        }
    }

    public Category[] getCategory() {
        return category;
    }

    public void setCategory(Category[] category) {
        this.category = category;
    }
}
