/*
 * One stored search term with its row id; toString returns the term, so anything that shows the
 * object's string form shows the term.
 */
package com.solrovia.playfi.qqmusic.search;

/**
 * Holds an individual item in the search history.
 */
public class SearchHistoryItem {

    private long id;
    private String term;

    public void setId(long id) {
        this.id = id;
    }

    public String toString() {
        return term;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

}
