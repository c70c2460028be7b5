package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * A PurchasedTrack represents a single purchased track with a download url.
 *
 */
public class PurchasedTrack implements Serializable 
{
    /**
     * Changing this value breaks deserialization of purchased tracks serialized earlier.
     */
    private static final long serialVersionUID = 1816587973740988354L;

    /**
     * Download URL and track are set independently and stay null until set. Nothing here links the
     * URL to the track.
     */
    private String mDownloadUrl;
    private Track mTrack;
    
    public PurchasedTrack()
    {
        
    }
    
    /**
     * Gets the download Url of this Purchased Track.
     *
     * @return The download Url of this Purchased Track
     */
    public String getDownloadUrl()
    {
        return mDownloadUrl;
    }
    
    /**
     * Gets the mTrack of this Purchased Track.
     *
     * @return The mTrack of this Purchased Track
     */
    public Track getTrack()
    {
        return mTrack;
    }
    
    /**
     * Sets the download Url of this Purchased Track.
     *
     * @param downloadUrl - download Url of this Purchased Track
     */
    public void setDownloadUrl(String downloadUrl)
    {
        mDownloadUrl = downloadUrl;
    }
    
    /**
     * Sets the mTrack of this Purchased Track.
     *
     * @param track - mTrack of this Purchased Track
     */
    public void setTrack(Track track)
    {
        mTrack = track;
    }
    
    /**
     * Convert this PurchasedTrack object to a String format
     */
	@Override		
	public String toString() 
	{
		 return "PurchasedTrack{" +
	                "mDownloadUrl='" + mDownloadUrl + '\'' +
	                ", mTrack=" + mTrack +
	                '}';
	}
}
