/*
 * Holds playlist search results plus a flag saying whether more matches exist. Unlike the other
 * data sets here it does not extend DataSet, so it carries only these two fields.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class PlaylistSearchResultDataSet implements Serializable 
{
	private static final long serialVersionUID = 124052222260547097L;
    
    /**
     * Only the setter changes this flag; it stays false unless setMoreMatches(true) is called.
     */
    private boolean mbMoreMatches;
    private Playlist[] mPlaylists;
    
    public PlaylistSearchResultDataSet()
    {
        
    }

    public Playlist[] getPlaylists()
    {
        return mPlaylists;
    }

    public boolean isMoreMatches()
    {
        return mbMoreMatches;
    }

    public void setMoreMatches(boolean moreMatches)
    {
        mbMoreMatches = moreMatches;
    }

    public void setPlaylists(Playlist[] playlists)
    {
        mPlaylists = playlists;
    }

	@Override
	public String toString() 
	{
        // Arrays.toString prints "null" when no array was set, instead of throwing.
        return "PlaylistSearchResultDataSet{" +
                "mbMoreMatches=" + mbMoreMatches +
                ", mPlaylists=" + Arrays.toString(mPlaylists) +
                '}';
	}
}
