package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class representing an album search result data set
 */
public class AlbumSearchResultDataSet implements Serializable {
    /**
     * Does not extend DataSet, so there is no count, offset or size. Only the more-matches flag
     * signals further results.
     */
    private static final long serialVersionUID = -5523096810496995444L;

    /**
     * Whether more matches are available
     */
    private boolean mbMoreMatches;

    /**
     * Albums
     */
    private Album[] mAlbums;

    /**
     * Gets the albums contained in the data set
     *
     * @return Albums
     */
    public Album[] getAlbums() {
        // Returns the stored array itself; null when never set.
        return mAlbums;
    }

    /**
     * Checks whether more matches are available
     *
     * @return Whether more matches are available
     */
    public boolean isMoreMatches() {
        // False until setMoreMatches is called.
        return mbMoreMatches;
    }

    /**
     * Sets the albums to be contained in the data set
     *
     * @param albums Albums to set
     */
    public void setAlbums(Album[] albums) {
        this.mAlbums = albums;
    }

    /**
     * Sets more matches
     *
     * @param moreMatches Whether more matches are available
     */
    public void setMoreMatches(boolean moreMatches) {
        this.mbMoreMatches = moreMatches;
    }

    @Override
    public String toString() {
        return "AlbumSearchResultDataSet{" +
                "mbMoreMatches=" + mbMoreMatches +
                ", mAlbums=" + Arrays.toString(mAlbums) +
                '}';
    }
}
