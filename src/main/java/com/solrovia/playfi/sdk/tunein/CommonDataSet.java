package com.solrovia.playfi.sdk.tunein;

/**
 * One loaded guide page: its sections, its flat paged list, or both.
 */
public class CommonDataSet implements java.io.Serializable {

    private BrowseDataSet browseDataSet;
    private MoreDataSet moreDataSet;

    public BrowseDataSet getBrowseDataSet() {
        return browseDataSet;
    }

    public void setBrowseDataSet(BrowseDataSet browseDataSet) {
        this.browseDataSet = browseDataSet;
    }

    public MoreDataSet getMoreDataSet() {
        return moreDataSet;
    }

    public void setMoreDataSet(MoreDataSet moreDataSet) {
        this.moreDataSet = moreDataSet;
    }
}
