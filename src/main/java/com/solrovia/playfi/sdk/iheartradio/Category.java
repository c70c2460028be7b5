/*
 * Holds a podcast category's numeric id and name in package-private fields, with getters only.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a podcast category.
 */
public class Category implements java.io.Serializable {
    int categoryId;
    String name;

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }
}
