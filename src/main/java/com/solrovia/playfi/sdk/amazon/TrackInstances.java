/*
 * The tracks of a chunk.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * The count and the array are set separately.
 */
public class TrackInstances implements Serializable {

    private static final long serialVersionUID = 1L;

    private TrackInstance[] instanceList;
    /**
     * Nothing keeps this equal to instanceList.length, so loops should be bounded by the array's
     * length.
     */
    private int instanceCount;

    public TrackInstance[] getInstanceList() {
        return instanceList;
    }

    public void setInstanceList(final TrackInstance[] instanceList) {
        this.instanceList = instanceList;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public void setInstanceCount(final int instanceCount) {
        this.instanceCount = instanceCount;
    }
}
