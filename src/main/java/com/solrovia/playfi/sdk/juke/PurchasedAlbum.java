package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A PurchasedAlbum represents a single purchased album with a list of {@link Track} objects.
 *
 */

public class PurchasedAlbum implements Serializable 
{
    /**
     * Changing this value breaks deserialization of purchased albums serialized earlier.
     */
    private static final long serialVersionUID = -7491410409419814357L;

    /**
     * Album, download URL and tracks are set independently. Nothing here checks that the tracks
     * belong to the album, and each field is null until set.
     */
    private Album mAlbum;
    private String mDownloadUrl;
    private Track[] mTracks;
    
    public PurchasedAlbum()
    {
        
    }
    
    /**
     * Gets the {@link Album} associated with this Purchased Album.
     *
     * @return The {@link Album}associated with this Purchased Album
     */
    public Album getAlbum()
    {
        return mAlbum;
    }

    /**
     * Gets the download Url of this Purchased Album.
     *
     * @return The download Url of this Purchased Album
     */
    public String getDownloadUrl()
    {
        return mDownloadUrl;
    }

    /**
     * Gets the list of {@link Track}
     * @return The list of {@link Track}
     */
    public Track[] getTracks()
    {
        // Returns the stored array itself, so changes to its elements affect this object.
        return mTracks;
    }

    /**
     * Sets the album of this Purchased Album.
     *
     * @param album - {@link Album} for this Purchased Album
     */
    public void setAlbum(Album album)
    {
        mAlbum = album;
    }
    
    /**
     * Sets the download Url of this Purchased Album.
     *
     * @param downloadUrl - download Url of this Purchased Album
     */
    public void setDownloadUrl(String downloadUrl)
    {
        mDownloadUrl = downloadUrl;
    }
    
    /**
     * Sets the {@link Track} associated with this Purchased Album.
     *
     * @param tracks - list of {@link Track} for this Purchased Album
     */
    public void setTracks(Track[] tracks)
    {
        mTracks = tracks;
    }

    /**
     * Convert this PurchasedAlbum object to a String format
     */    	
	@Override
	public String toString() 
	{
		// Arrays.toString prints "null" when no tracks have been set.
		return "PurchasedAlbum{" +
                "mAlbum=" + mAlbum +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mTracks=" + Arrays.toString(mTracks) +
                '}';
	}

}
