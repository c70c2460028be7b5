/*
 * Carries the categories and errors of one answer. Both arrays start null; categories can be
 * replaced through the setter, and errors only from within the package.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: podcast categories of an answer.
 */
public class CategoryDataSet implements java.io.Serializable {
    Error[] errors;
    Category[] categories;

    public Error[] getErrors() {
        return errors;
    }

    public Category[] getCategories() {
        return categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }
}
