/*
 * One search of the search history: the words searched and when.
 */
package com.solrovia.playfi.sdk.amazon;

public class AmazonSearchEntry implements java.io.Serializable {

    private final String query;
    private final long time;

    public AmazonSearchEntry(final String query, final long time) {
        this.query = query;
        this.time = time;
    }

    public String getQuery() {
        return query;
    }

    public long getTime() {
        return time;
    }
}
