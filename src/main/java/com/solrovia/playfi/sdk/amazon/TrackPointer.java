/*
 * Records where a track sits as a chunk identifier plus an index inside that chunk, stored as a
 * small serializable bean.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * The TrackPointer stores the position of a track within a chunk.
 *
 */
public class TrackPointer implements Serializable {

    private static final long serialVersionUID = -4587962926112555720L;

    private String mChunk;
    /**
     * Defaults to 0 when never set, which cannot be told apart from an index explicitly set to 0.
     */
    private int mIndexWithinChunk;

    /**
     * Gets track chunk
     *
     * @return String
     */
    public String getChunk() {
        return mChunk;
    }

    /**
     * Gets tracks index within chunk
     *
     * @return Integer
     */
    int getIndexWithinChunk() {
        // Package-private, unlike the public setter, so only code in this package can read the
        // index back.
        return mIndexWithinChunk;
    }

    public void setChunk(String chunk) {
        mChunk = chunk;
    }

    public void setIndexWithinChunk(int indexWithinChunk) {
        mIndexWithinChunk = indexWithinChunk;
    }

    @Override
    public String toString() {
        return "TrackPointer{" +
                "mChunk=" + mChunk +
                ", mIndexWithinChunk=" + mIndexWithinChunk +
                '}';
    }
}
