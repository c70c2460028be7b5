package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class representing an artist's data set
 */
public class ArtistDataSet extends DataSet implements Serializable {
    /**
     * Count, offset and size are inherited from DataSet; only the artist array is added here.
     */
    private static final long serialVersionUID = -4188743064225216120L;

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
     * Sets the artists to be contained in this data set
     *
     * @param artists Artists to set
     */
    public void setArtists(Artist[] artists) {
        this.mArtists = artists;
    }

    @Override
    public String toString() {
        return "ArtistDataSet{" +
                "mArtists=" + Arrays.toString(mArtists) +
                '}';
    }
}
