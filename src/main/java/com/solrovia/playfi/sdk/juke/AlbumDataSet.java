package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class representing an albums data set
 */
public class AlbumDataSet extends DataSet implements Serializable {

    /**
     * Fixed serialization version. Count, offset and size come from DataSet.
     */
    private static final long serialVersionUID = 1295212346691460060L;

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
     * Sets the albums to be contained in the data set
     *
     * @param albums Albums to set
     */
    public void setAlbums(Album[] albums) {
        this.mAlbums = albums;
    }

    @Override
    public String toString() {
        // Each album prints through its own toString; an unset array prints as "null".
        return "AlbumDataSet{" +
                "mAlbums=" + Arrays.toString(mAlbums) +
                '}';
    }
}
