/*
 * The contributors of a track.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class ContributorResultSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Set by TidalManager.getContributorResults from the answer's "items", after the rest of the
     * answer is bound.
     */
    private Contributor[] contributors;
    /**
     * Taken from the answer's keys of the same name.
     */
    private int offset;
    private int limit;
    /**
     * That method takes "total" when present, else the number of contributors, or 0 when there are
     * none; for example, 4 items and no total give 4.
     */
    private int totalNumberOfItems;

    public Contributor[] getContributors() {
        return contributors;
    }

    public void setContributors(Contributor[] contributors) {
        this.contributors = contributors;
    }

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

    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.totalNumberOfItems = totalNumberOfItems;
    }
}
