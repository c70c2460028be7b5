/*
 * Holds a page of Playlist results as a plain array on top of DataSet. The getter and setter share
 * one array reference without copying, and toString prints only that array.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class PlaylistDataSet extends DataSet implements Serializable
{
    private static final long serialVersionUID = 2825911260154399056L;
    
    private Playlist[] mPlaylists;
    
    public PlaylistDataSet()
    {
        
    }
    
    public Playlist[] getPlaylists()
    {
        return mPlaylists;
    }

    public void setPlaylists(Playlist[] playlists)
    {
        mPlaylists = playlists;
    }

    @Override
    public String toString()
    {
        return "PlaylistDataSet{" +                
                ", mPlaylists=" + Arrays.toString(mPlaylists) +
                '}';
    }
}
