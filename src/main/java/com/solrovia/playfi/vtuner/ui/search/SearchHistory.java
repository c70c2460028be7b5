package com.solrovia.playfi.vtuner.ui.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The previous vTuner searches shown under the search box, newest first, at most maxEntries.
 */
public class SearchHistory implements Serializable {

    private final int maxEntries;
    private ArrayList<String> entries = new ArrayList<>();

    public SearchHistory(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public List<String> getEntries() {
        return entries;
    }

    public void setEntries(List<String> entries) {
        this.entries = new ArrayList<>(entries.subList(0, Math.min(maxEntries, entries.size())));
    }
}
