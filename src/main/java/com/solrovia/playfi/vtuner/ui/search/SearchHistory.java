package com.solrovia.playfi.vtuner.ui.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The previous vTuner searches shown under the search box, newest first, at most maxEntries.
 */
public class SearchHistory implements Serializable {

    private final int maxEntries;
    private ArrayList<String> entries = new ArrayList<>();
    private ArrayList<String> all = new ArrayList<>();

    public SearchHistory(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public List<String> getEntries() {
        return entries;
    }

    public void setEntries(List<String> entries) {
        this.all = new ArrayList<>(entries.subList(0, Math.min(maxEntries, entries.size())));
        this.entries = new ArrayList<>(all);
    }

    /**
     * Keeps only the searches that hold the text (ignoring case); an empty text shows them all.
     */
    public void filter(String text) {
        ArrayList<String> kept = new ArrayList<>();
        for (String entry : all) {
            if (text == null || entry.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                kept.add(entry);
            }
        }
        entries = kept;
    }
}
