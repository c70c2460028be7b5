package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * A Playlist holds collection of tracks.
 */

public class Playlist extends Entity implements Serializable 
{
    /**
     * Changing this value breaks deserialization of Playlists serialized earlier, with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2677048748940504872L;

    private String ID;
    private String mName;
    private String mDescription;
    /**
     * Stored as given; nothing here keeps it in step with mTrackReferenceDataSet.
     */
    private int mNumberOfEntries;
    /**
     * Each of these two flags is reached through two getter/setter pairs, the "Mb" ones and the
     * plain ones. Both pairs read and write the same field.
     */
    private boolean mbAvailableInSubscription;
    private boolean mbTracksAvailableInSubscription;
    private String mCreationTime;
    private String mLastModifiedTime;
    /**
     * Duration and the two time fields are kept as unparsed Strings.
     */
    private String mDuration;
    private ImageUrls mImageUrls;
    private TrackReferenceDataSet mTrackReferenceDataSet;
    private JukeVisibility mPlaylistVisibility;
    
    public Playlist()
    {
        
    }
    
    /**
     * Gets the creation time for this Playlist.
     *
     * @return The creationTime to get
     */
    public String getCreationTime()
    {
        return mCreationTime;
    }

    /**
     * Gets the description for this Playlist.
     *
     * @return A description of the Playlist to get
     */
    public String getDescription()
    {
        return mDescription;
    }

    /**
     * Gets the duration for this Playlist.
     *
     * @return Duration of the Playlist to get
     */
    public String getDuration()
    {
        return mDuration;
    }

    /**
     * Gets the ID for this Playlist.
     *
     * @return id for this Playlist
     */
    public String getID()
    {
        return ID;
    }

    /**
     * Gets image Url for this Playlist.
     *
     * @param imageSize
     * @return imageUrl for this Playlist for corresponding image Size
     */
    public String getImageUrl(JukeConstants.ImageSize imageSize)
    {
        // Returns "" instead of null when no ImageUrls have been set. Once they are set, whatever
        // ImageUrls returns for the size is passed through.
        if(mImageUrls != null)
        {
            return mImageUrls.getImageUrl(imageSize);
        }
        return "";
    }

    /**
     * Gets all the image Urls for this Playlist.
     *
     * @return imageUrls Playlist imageUrls to get
     */
    public ImageUrls getImageUrls()
    {
        return mImageUrls;
    }

    /**
     * Gets last modified time for this Playlist.
     *
     * @return last modified time to get for this Playlist
     */
    public String getLastModifiedTime()
    {
        return mLastModifiedTime;
    }

    /**
     * Gets the mName of this Playlist.
     *
     * @return mName of the Playlist to get
     */
    public String getName()
    {
    	// The result always comes from org.apache.commons.lang3.StringEscapeUtils.d, or is "" when the check on mName fails. It
    	// can therefore differ from the value passed to setName and from the raw mName that
    	// toString prints.
    	if(org.apache.commons.lang3.StringUtils.isNotEmpty(mName))
    	{
    		return org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(mName);
    	}
    	return "";
    }
    
    /**
     * Gets the number of Entries in this Playlist.
     *
     * @return number of Entries to get
     */
    public int getNumberOfEntries()
    {
        return mNumberOfEntries;
    }

    /**
     * Gets the visibility of this Playlist.
     *
     * @return Visibility of this Playlist
     */
    public JukeVisibility getPlaylistVisibility()
    {
        return mPlaylistVisibility;
    }
    
    /**
     * Gets the TrackReferenceDataSet of this Playlist.
     *
     * @return trackReferenceDataSet of this Playlist
     */
    public TrackReferenceDataSet getTrackReferenceDataSet()
    {
        return mTrackReferenceDataSet;
    }

    /**
     * Gets isAvailableInSubscription for this Playlist. This flag signifies whether the entire Playlist is available in the user's subscription.
     *
     * @return isAvailableInSubscription for this Playlist
     */
    public boolean isMbAvailableInSubscription()
    {
        // Same field as isAvailableInSubscription().
        return mbAvailableInSubscription;
    }

    /**
     * Gets isTracksAvailableInSubscription for this Playlist. This flag signifies whether the entire Tracks is available in the user's subscription.
     *
     * @return isTracksAvailableInSubscription for this Playlist
     */
    public boolean isMbTracksAvailableInSubscription()
    {
        // Same field as isTracksAvailableInSubscription().
        return mbTracksAvailableInSubscription;
    }

    /**
     * Gets isTracksAvailableInSubscription for this Playlist. This flag signifies whether the entire Tracks is available in the user's subscription.
     * 
     * @return isTracksAvailableInSubscription for this Playlist
     */
    public boolean isTracksAvailableInSubscription()
    {
        return mbTracksAvailableInSubscription;
    }

    /**
     * Gets isAvailableInSubscription for this Playlist. This flag signifies whether the entire Playlist is available in the user's subscription.
     *
     * @return isAvailableInSubscription for this Playlist
     */
    public boolean isAvailableInSubscription()
    {
        return mbAvailableInSubscription;
    }

    /**
     * Sets the availability of this Playlist.
     *
     * @param isAvailableInSubscription SubscriptionAvailability of this Playlist
     */
    public void setAvailableInSubscription(boolean isAvailableInSubscription)
    {
        // Writes the same field as setMbAvailableInSubscription; the two setters are
        // interchangeable.
        mbAvailableInSubscription = isAvailableInSubscription;
    }

    /**
     * Sets the creation time of this Playlist.
     *
     * @param creationTime creationTime to be set
     */
    public void setCreationTime(String creationTime)
    {
        mCreationTime = creationTime;
    }

    /**
     * Sets the description of this Playlist.
     *
     * @param description Description of this Playlist
     */
    public void setDescription(String description)
    {
        mDescription = description;
    }

    /**
     * Sets the duration of this Playlist.
     *
     * @param duration Duration to be set
     */
    public void setDuration(String duration)
    {
        mDuration = duration;
    }

    /**
     * Sets the id of this Playlist.
     *
     * @param id id of the Playlist
     */
    public void setID(String id)
    {
        ID = id;
    }

    /**
     * Sets the imageUrls of this Playlist.
     *
     * @param imageUrls imageUrls of this Playlist
     */
    public void setImageUrls(ImageUrls imageUrls)
    {
        mImageUrls = imageUrls;
    }

    /**
     * Sets the lastModifiedTimeof this Playlist.
     *
     * @param lastModifiedTime Last modifed time of this Playlist
     */
    public void setLastModifiedTime(String lastModifiedTime)
    {
        mLastModifiedTime = lastModifiedTime;
    }

    /**
     * Sets the isAvailableInSubscription flag of this Playlist.
     * This flag signifies whether the entire Playlist is available in the user's subscription.
     * @param isAvailableInSubscription of this Playlist
     */
    public void setMbAvailableInSubscription(boolean isAvailableInSubscription)
    {
        mbAvailableInSubscription = isAvailableInSubscription;
    }

    /**
     * Sets the isTracksAvailableInSubscription flag of this Playlist.
     * This flag signifies whether the entire Tracks is available in the user's subscription.
     * @param isTracksAvailableInSubscription of this Playlist
     */
    public void setMbTracksAvailableInSubscription(boolean isTracksAvailableInSubscription)
    {
        // Writes the same field as setTracksAvailableInSubscription.
        mbTracksAvailableInSubscription = isTracksAvailableInSubscription;
    }

    /**
     * Sets the mName of this Playlist.
     *
     * @param name mName of this Playlist
     */
    public void setName(String name)
    {
        mName = name;
    }

    /**
     * Sets the number of entries in this Playlist.
     *
     * @param numberOfEntries number of entries in this Playlist
     */
    public void setNumberOfEntries(int numberOfEntries)
    {
        mNumberOfEntries = numberOfEntries;
    }

    /**
     * Sets the Playlist Visibility of this Playlist.
     *
     * @param visibility of this Playlist
     */
    public void setPlaylistVisibility(JukeVisibility visibility)
    {
        mPlaylistVisibility = visibility;
    }
    
    /**
     * Sets the TrackReferenceDataSet of this Playlist.
     *
     * @param trackReferenceDataSet of this Playlist
     */
    public void setTrackReferenceDataSet(TrackReferenceDataSet trackReferenceDataSet)
    {
        mTrackReferenceDataSet = trackReferenceDataSet;
    }

    /**
     * Sets the Playlist Visibility from the ordinal of a JukeVisibility; an ordinal of zero or less clears it.
     *
     * @param ordinal playlistVisibility of this Playlist
     */
    public void setPlaylistVisibility(int ordinal)
    {
        // Ordinals at or past JukeVisibility.values().length throw ArrayIndexOutOfBoundsException.
        // The mapping relies on the same declaration order that createPlaylist uses when it sends
        // visibility.ordinal().
        this.mPlaylistVisibility = (ordinal > 0 ? JukeVisibility.values()[ordinal] : null);
    }

    /**
     * Sets the isTracksAvailableInSubscription of this Playlist.
     *
     * @param isTracksAvailableInSubscription 
     */
    public void setTracksAvailableInSubscription(boolean isTracksAvailableInSubscription)
    {
        mbTracksAvailableInSubscription = isTracksAvailableInSubscription;
    }

    /**
     * Convert this Playlist object to a String format
     */    
	@Override
	public String toString() 
	{
		// Prints mName as stored, not the result of getName().
		return "Playlist{" +
                "ID='" + ID + '\'' +
                ", mName='" + mName + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mNumberOfEntries=" + mNumberOfEntries +
                ", mbAvailableInSubscription=" + mbAvailableInSubscription +
                ", mbTracksAvailableInSubscription=" + mbTracksAvailableInSubscription +
                ", mCreationTime='" + mCreationTime + '\'' +
                ", mLastModifiedTime='" + mLastModifiedTime + '\'' +
                ", mDuration='" + mDuration + '\'' +
                ", mImageUrls=" + mImageUrls +
                ", mTrackReferenceDataSet=" + mTrackReferenceDataSet +
                ", mPlaylistVisibility=" + mPlaylistVisibility +                
                '}';
	}

	/**
	 * Exposes the serialization id as a static value.
	 */
	public static long getSerialVersionUID()
	{
		return serialVersionUID;
	}
}
