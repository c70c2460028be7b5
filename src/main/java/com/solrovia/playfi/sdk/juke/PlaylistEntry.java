package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * A playlist Entry represents a Track in a Playlist.
 * The PlaylistEntry can have an ID.
 */

public class PlaylistEntry implements Serializable 
{
    /**
     * Changing this value breaks deserialization of entries serialized earlier.
     */
    private static final long serialVersionUID = 2682106118212401671L;

    /**
     * The entry id and the Track are set independently. Either can be null until set, and nothing
     * here ties the entry id to the track's own id.
     */
    private String mId;
    private Track mTrack;

    public PlaylistEntry()
    {
    }
    
    /**
     * Gets the ID of this PlayList Entry.
     *
     * @return The ID of this PlayList Entry
     */
    public String getId()
    {
        return mId;
    }

    /**
     * Gets the mTrack of this PlayList Entry.
     *
     * @return The mTrack of this PlayList Entry
     */
    public Track getTrack()
    {
        return mTrack;
    }

    /**
     * Sets the ID of this PlayList Entry.
     *
     * @param id - id of the PlaylistEntry to set
     */
    public void setId(String id)
    {
        mId = id;
    }
    
    /**
     * Sets the mTrack of this PlayList Entry.
     *
     * @param track - track of the PlaylistEntry to set
     */
    public void setTrack(Track track)
    {
        mTrack = track;
    }

    /**
     * Convert this PlaylisEntry to a String format
     */    	
	@Override
	public String toString() 
	{
		 return "PlaylistEntry{" +
	                "mId='" + mId + '\'' +
	                ", mTrack=" + mTrack +
	                '}';
	}
}
