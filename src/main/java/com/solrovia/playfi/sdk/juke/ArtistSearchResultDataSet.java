package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class representing an artist's search result data set
 */
public class ArtistSearchResultDataSet implements Serializable {
    /**
     * Does not extend DataSet, so there is no count, offset or size. Only the more-matches flag
     * signals further results.
     */
    private static final long serialVersionUID = -5467998777056639084L;

    /**
     * Whether more matches are available
     */
    private boolean mbMoreMatches;

    /**
     * Artists
     */
    private Artist[] mArtists;

    /**
     * Gets the artists contained in the data set
     *
     * @return Artists
     */
    public Artist[] getArtists() {
        // Returns the stored array itself; null when never set.
        return mArtists;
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
     * Sets the artists to be contained in the data set
     *
     * @param artists Artists to set
     */
    public void setArtists(Artist[] artists) {
        this.mArtists = artists;
    }

    /**
     * Sets whether more matches are available
     *
     * @param moreMatches Whether more matches are available
     */
    public void setMoreMatches(boolean moreMatches) {
        this.mbMoreMatches = moreMatches;
    }

    @Override
    public String toString() {
        return "ArtistSearchResultDataSet{" +
                "mbMoreMatches=" + mbMoreMatches +
                ", mArtists=" + Arrays.toString(mArtists) +
                '}';
    }
}
