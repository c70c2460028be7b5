package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Class representing an individual album
 */
public class Album extends Entity implements Serializable {

    /**
     * Fixed serialization version; changing it breaks reading albums serialized earlier.
     */
    private static final long serialVersionUID = -1190829719699757958L;

    /**
     * Album ID
     */
    private String mId;

    /**
     * Title
     */
    private String mTitle;

    /**
     * Duration
     */
    private String mDuration;

    /**
     * Genre
     */
    private String mGenre;

    /**
     * Label
     */
    private String mLabel;

    /**
     * Name
     */
    private String mName;

    /**
     * Release year
     */
    private String mReleaseYear;

    /**
     * Length in seconds
     */
    private int mLengthInSeconds;

    /**
     * Number of tracks
     */
    private int mNumberOfTracks;

    /**
     * Track count
     */
    private int mTrackCount;

    /**
     * Whether album is available on subscription
     */
    private boolean mbAvailableInSubscription;

    /**
     * Whether album tracks are available on subscription
     */
    private boolean mbTracksAvailableInSubscription;

    /**
     * Images for Juke's suggested sizes
     */
    private ImageUrls mImageUrls;

    /**
     * Artist of the album
     */
    private ArtistReference mArtist;

    /**
     * Tracks of album
     */
    private TrackReferenceDataSet mTrackReferenceDataSet;

    /**
     * Gets the album's artist
     *
     * @return Album's artist
     */
    public ArtistReference getArtist() {
        return mArtist;
    }

    /**
     * Gets album's artist ID
     *
     * @return Album's artist ID
     */
    public String getArtistId() {
        // Starts as the empty string. That value is returned when there is no artist, or when the
        // check on the artist ID does not pass.
        String id = "";

        if(mArtist != null) {
            // Only a value accepted by this check replaces the empty default.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(mArtist.getId())) {
                id = mArtist.getId();
            }
        }

        return id;
    }

    /**
     * Gets album's artist name
     *
     * @return Album's artist name
     */
    public String getArtistName() {
        // Same pattern as getArtistId. The empty string is returned when there is no artist, or
        // when the name does not pass the check.
        String name = "";

        if(mArtist != null) {
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(mArtist.getName())) {
                name = mArtist.getName();
            }
        }

        return name;
    }

    /**
     * Gets the album's duration
     *
     * @return Album's duration
     */
    public String getDuration() {
        return mDuration;
    }

    /**
     * Gets the album's genre
     *
     * @return Album's genre
     */
    public String getGenre() {
        return mGenre;
    }

    /**
     * Gets the album's ID
     *
     * @return Album's ID
     */
    public String getId() {
        return mId;
    }

    /**
     * Gets an image url OF the size {@code imageSize}
     *
     * @param imageSize Size to retrieve
     * @return Image url
     */
    public String getImageUrl(JukeConstants.ImageSize imageSize) {
        // Empty string when no image urls are set. Otherwise whatever ImageUrls returns for this
        // size is passed through unchanged.
        String url = "";

        if(mImageUrls != null) {
            url = mImageUrls.getImageUrl(imageSize);
        }

        return url;
    }

    /**
     * Gets the album's images urls.
     *
     * @return Album's images urls
     */
    public ImageUrls getImageUrls() {
        return mImageUrls;
    }

    /**
     * Gets the album's label
     *
     * @return Album's label
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Gets the album's length in seconds
     *
     * @return Album's length in seconds
     */
    public int getLengthInSeconds() {
        // The duration string is a separate field, and nothing here keeps the two in agreement.
        return mLengthInSeconds;
    }

    /**
     * Gets the album's name
     *
     * @return Album's name
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets the album's number of tracks
     *
     * @return Album's number of tracks
     */
    public int getNumberOfTracks() {
        // Number of tracks and track count are separate fields; nothing in this class keeps them
        // equal.
        return mNumberOfTracks;
    }

    /**
     * Gets the album's release year
     *
     * @return Album's release year
     */
    public String getReleaseYear() {
        return mReleaseYear;
    }

    /**
     * Gets the album's title
     *
     * @return Album's title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Gets the album's track count
     *
     * @return Album's track count
     */
    public int getTrackCount() {
        return mTrackCount;
    }

    /**
     * Gets the album's track reference data set
     *
     * @return Album's track reference data set
     */
    public TrackReferenceDataSet getTrackReferenceDataSet() {
        return mTrackReferenceDataSet;
    }

    /**
     * Gets album's availability in subscription
     *
     * @return Whether album is available in subscription
     */
    public boolean isAvailableInSubscription() {
        // False until setAvailableInSubscription is called.
        return mbAvailableInSubscription;
    }

    /**
     * Gets album's tracks availability in subscription
     *
     * @return Whether album's tracks are available in subscription
     */
    public boolean isTracksAvailableInSubscription() {
        return mbTracksAvailableInSubscription;
    }

    /**
     * Sets the album's artist
     *
     * @param artist Album's artist to set
     */
    public void setArtist(ArtistReference artist) {
        // Stores the reference itself. getArtistId and getArtistName read through it on each call,
        // so later changes to that artist show up there.
        this.mArtist = artist;
    }

    /**
     * Sets the album's availability in subscription
     *
     * @param availableInSubscription Whether album is available in subscription
     */
    public void setAvailableInSubscription(boolean availableInSubscription) {
        this.mbAvailableInSubscription = availableInSubscription;
    }

    /**
     * Sets the album's duration
     *
     * @param duration Album's duration to set
     */
    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    /**
     * Sets the album's genre
     *
     * @param genre Album's genre to set
     */
    public void setGenre(String genre) {
        this.mGenre = genre;
    }

    /**
     * Sets the album's ID
     *
     * @param id Album's ID to set
     */
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Sets the album's images urls
     *
     * @param imageUrls Album's image urls to set
     */
    public void setImageUrls(ImageUrls imageUrls) {
        // Stored as given; a null value makes getImageUrl return the empty string.
        this.mImageUrls = imageUrls;
    }

    /**
     * Sets the album's label
     *
     * @param label Album's label to set
     */
    public void setLabel(String label) {
        this.mLabel = label;
    }

    /**
     * Sets the album's length in seconds
     *
     * @param lengthInSeconds Album's length in seconds to set
     */
    public void setLengthInSeconds(int lengthInSeconds) {
        this.mLengthInSeconds = lengthInSeconds;
    }

    /**
     * Sets the album's name
     *
     * @param name Album's name to set
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Sets the album's number of tracks
     *
     * @param numberOfTracks Album's number of tracks to set
     */
    public void setNumberOfTracks(int numberOfTracks) {
        this.mNumberOfTracks = numberOfTracks;
    }

    /**
     * Sets the album's release year
     *
     * @param releaseYear Album's release year to set
     */
    public void setReleaseYear(String releaseYear) {
        this.mReleaseYear = releaseYear;
    }

    /**
     * Sets the album's title
     *
     * @param title Album's title to set
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Sets the album's track count
     *
     * @param trackCount Album's track count to set
     */
    public void setTrackCount(int trackCount) {
        this.mTrackCount = trackCount;
    }

    /**
     * Sets the album's track reference data set
     *
     * @param trackReferenceDataSet Album's track reference data set to set
     */
    public void setTrackReferenceDataSet(TrackReferenceDataSet trackReferenceDataSet) {
        this.mTrackReferenceDataSet = trackReferenceDataSet;
    }

    /**
     * Sets the album's tracks availability in subscription
     *
     * @param tracksAvailableInSubscription Whether album's tracks are available in subscription
     */
    public void setTracksAvailableInSubscription(boolean tracksAvailableInSubscription) {
        this.mbTracksAvailableInSubscription = tracksAvailableInSubscription;
    }

    @Override
    public String toString() {
        // Nested artist, image urls and track set print through their own toString, and unset ones
        // print as "null".
        return "Album{" +
                "mArtist=" + mArtist +
                ", mLengthInSeconds=" + mLengthInSeconds +
                ", mNumberOfTracks=" + mNumberOfTracks +
                ", mbAvailableInSubscription=" + mbAvailableInSubscription +
                ", mId='" + mId + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDuration='" + mDuration + '\'' +
                ", mGenre='" + mGenre + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mName='" + mName + '\'' +
                ", mReleaseYear='" + mReleaseYear + '\'' +
                ", mTrackCount=" + mTrackCount +
                ", mImageUrls=" + mImageUrls +
                ", mTrackReferenceDataSet=" + mTrackReferenceDataSet +
                ", mbTracksAvailableInSubscription=" + mbTracksAvailableInSubscription +
                '}';
    }
}
