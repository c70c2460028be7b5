/*
 * The searches of the search history as the history screen lists them, with the screen's title.
 */
package com.solrovia.playfi.amazon.ui.search;

import com.solrovia.playfi.sdk.amazon.AmazonSearchEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable so it can travel in a Bundle or Intent; the entries field is declared as ArrayList,
 * which is itself Serializable, for the same reason.
 */
class SearchResultSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set once in the constructor; nothing in this class limits the number of entries to it.
     */
    private final int pageSize;
    private final ArrayList<AmazonSearchEntry> entries = new ArrayList<>();
    private String title;

    SearchResultSet(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Returns the live list, so changes made by the caller change this set.
     */
    List<AmazonSearchEntry> getEntries() {
        return entries;
    }

    /**
     * Copies the given entries over the old ones and keeps the same list object, so a list already
     * returned by getEntries shows the new content.
     */
    void setEntries(List<AmazonSearchEntry> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }

    /**
     * Null until setTitle is called.
     */
    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    int getPageSize() {
        return pageSize;
    }
}
