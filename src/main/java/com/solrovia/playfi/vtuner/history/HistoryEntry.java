/*
 * Holds the query of one saved search, fixed when the entry is made.
 */
package com.solrovia.playfi.vtuner.history;

/**
 * One saved vTuner search.
 */
public class HistoryEntry {

    private final String query;

    public HistoryEntry(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
