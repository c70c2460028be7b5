/*
 * One page of categories.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * A page of categories with the same items, paging and summary shape as the other page types.
 */
public class CategoryDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Holds only the current page's categories; the array is not copied on get or set.
     */
    private Category[] categories;
    private Paging paging;
    /**
     * Holds the count over all pages, while paging gives this page's offset and limit.
     */
    private Summary summary;

    public Category[] getCategories() {
        return categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
}
