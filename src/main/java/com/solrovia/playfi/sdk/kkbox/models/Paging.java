/*
 * Where a page of results stands: its offset and size, and the next page's address (null on the last page).
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

public class Paging implements Serializable {
    private static final long serialVersionUID = 1L;
    private int offset;
    private int limit;
    private String next;
    private String previous;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }
}
