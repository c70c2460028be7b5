package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Serializable holder for a ticket id and its creation time. Both fields stay null until set, and
 * the time is stored as the String it was given, not parsed.
 */
public class PlaybackTicket implements Serializable 
{
    /**
     * Changing this value makes previously serialized tickets fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5961696691505490336L;
    
    private String mCreationTime;
    private String mId;
    
    public PlaybackTicket()
    {
    }
    
    /**
     * Gets the created Time of this PlaybackTicket
     *
     * @return Created Time of the PlaybackTicket
     */    
    public String getCreationTime()
    {
        return mCreationTime;
    }

    /**
     * Gets the ID of this PlaybackTicket.
     *
     * @return The ID of this PlaybackTicket
     */
    public String getId()
    {
        return mId;
    }

    /**
     * Sets the creationTime of this PlaybackTicket
     *
     *  @param creationTime - creation time of PlaybackTicket to set
     */
    public void setCreationTime(String creationTime)
    {
        mCreationTime = creationTime;
    }
    
    /**
     * Sets the ID of this PlaybackTicket
     *
     *  @param id - id of PlaybackTicket to set
     */
    public void setId(String id)
    {
        mId = id;
    }
    
    /**
     * Convert this PlaybackTicket object to a String format
     */
    @Override
    public String toString()
    {
        return "PlaybackTicket{" +
                "mId='" + mId + '\'' +
                ", mCreationTime='" + mCreationTime + '\'' +
                '}';
    }
}
