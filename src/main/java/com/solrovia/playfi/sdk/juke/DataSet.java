package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Class representing a generic data set
 */
public class DataSet extends Entity implements Serializable {
	/**
	 * Base for paged result sets such as AlbumDataSet and ArtistDataSet.
	 */
	private static final long serialVersionUID = 5677020951458049311L;

	/**
     * Count
     */
    private int mCount;

    /**
     * Offset
     */
    private int mOffset;

    /**
     * Size
     */
    private int mSize;

    /**
     * Gets the data set's count
     *
     * @return Data set's count
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Gets the data set's offset
     *
     * @return Data set's offset
     */
    public int getOffset() {
        return mOffset;
    }

    /**
     * Gets the data set's size
     *
     * @return Data set's size
     */
    public int getSize() {
        return mSize;
    }

    /**
     * Sets the data set's count
     *
     * @param count Data set's count to set
     */
    public void setCount(int count) {
        // No check relates count, offset and size. All default to 0, and any value, negatives
        // included, is stored as given.
        this.mCount = count;
    }

    /**
     * Sets the data set's offset
     *
     * @param offset Data set's offset to set
     */
    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    /**
     * Sets the data set's size
     *
     * @param size Data set's size to set
     */
    public void setSize(int size) {
        this.mSize = size;
    }

	@Override
	public String toString() {
		// AlbumDataSet and ArtistDataSet override this and leave the paging fields out of their
		// output.
		return "DataSet{" +
				"mCount=" + mCount +
				", mOffset=" + mOffset +
				", mSize=" + mSize +
				'}';
	}
}
