/*
 * Holds a page of PlaylistEntry results as an array on top of DataSet. The setter stores the
 * caller's array reference itself, so later changes to that array show through the getter.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class PlaylistEntryDataSet extends DataSet implements Serializable
{   
    private static final long serialVersionUID = 2935373428868444359L;
    
    private PlaylistEntry[] mPlaylistEntries;
    
    public PlaylistEntryDataSet()
    {
        
    }
    
    public PlaylistEntry[] getPlaylistEntries()
    {
        return mPlaylistEntries;
    }

    public void setPlaylistEntries(PlaylistEntry[] playlist_entries)
    {
        mPlaylistEntries = playlist_entries;
    }

    @Override		
	public String toString() 
	{
		return "PlaylistEntryDataSet{" +                
                ", mPlaylistEntries=" + Arrays.toString(mPlaylistEntries) +
                '}';
	}
}
