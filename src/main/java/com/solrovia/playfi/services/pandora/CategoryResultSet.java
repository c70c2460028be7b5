/*
 * Wraps the genre list: each element of the JSON items array becomes a GenreCategory, or the array
 * is set directly, as getGenreCategories does.
 */
package com.solrovia.playfi.services.pandora;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The genres with their stations.
 */
public class CategoryResultSet implements java.io.Serializable {

    private GenreCategory[] categories;

    public CategoryResultSet() {
    }

    public CategoryResultSet(JSONObject json) {
        JSONArray categoriesJson = json.optJSONArray("items");
        // Without an items array, categories stays null rather than empty.
        if (categoriesJson != null) {
            categories = new GenreCategory[categoriesJson.length()];
            for (int i = 0; i < categories.length; i++) {
                categories[i] = new GenreCategory(categoriesJson.optJSONObject(i));
            }
        }
    }

    public GenreCategory[] getCategories() {
        return categories;
    }

    public void setCategories(GenreCategory[] categories) {
        this.categories = categories;
    }
}
