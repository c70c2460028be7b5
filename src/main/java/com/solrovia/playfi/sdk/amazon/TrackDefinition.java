/*
 * Holds one track's metadata and stream details as a mutable, serializable bean, filled through
 * setters and read through getters. A few getters derive their result instead of returning a
 * field. Album, artist and label names fall back to an empty string, and playability is returned
 * inverted. Four quality checks classify the track from content type, bit depth and sample rate.
 * Those checks are meaningful only once all three are set. Until then the content type is null and
 * the numbers are zero, so every check returns false.
 */
package com.solrovia.playfi.sdk.amazon;

import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * The TrackDefinition stores information about a track.
 *
 */
public class TrackDefinition implements Serializable {

    /**
     * Serialization also writes the Artist, Album, ImageInfo and Error objects held here, so those
     * types must be serializable for it to succeed.
     */
    private static final long serialVersionUID = -1893473360764420195L;

    private String mTrackTag;
    private String mTitle;
    private Artist mArtist;
    private Album mAlbum;
    private ImageInfo mImage;
    private int mDuration;
    private String mAudioUri;
    private String mAudioContentType;
    private String mAudioExpires;
    private String mImageUrl;
    private String mThumbRating;
    private String mRatingURI;
    /**
     * Starts false and is exposed only inverted through isNotPlayableEvent.
     */
    private boolean mbStatusForPlayableEvent;
    private Error mError;
    private String mPath;
    private String mLabel;
    /**
     * The Ultra HD checks compare this with 48, 96 and 192, so they match only a rate stored as
     * that exact kilohertz value. 96000 or 96.1 matches none.
     */
    private double mSampleRate;
    private int mBitDepth;
    /**
     * Defaults to false, so a track is not auto-skipped unless setAutoSkipOnError(true) is called.
     */
    private boolean mbAutoSkipOnError;

    /**
     * Gets track album object
     *
     * @return Album
     */
    public Album getAlbum() {
        return mAlbum;
    }

    /**
     * Gets name of track album
     *
     * @return String
     */
    public String getAlbumName() {
        // Returns the album's name only when an album is set and that name is not empty.
        // Otherwise it returns the empty string.
        return (mAlbum != null && StringUtils.isNotEmpty(mAlbum.getAlbumName())) ? mAlbum.getAlbumName() : "";
    }

    /**
     * Gets track artist object
     *
     * @return Artist
     */
    public Artist getArtist() {
        return mArtist;
    }

    /**
     * Gets name of track artist
     *
     * @return String
     */
    public String getArtistName() {
        // Same fallback as getAlbumName, applied to the artist and its name.
        return (mArtist != null && StringUtils.isNotEmpty(mArtist.getArtistName())) ? mArtist.getArtistName() : "";
    }

    /**
     * Gets content type of track
     *
     * @return String
     */
    public String getAudioContentType() {
        return mAudioContentType;
    }

    /**
     * Gets track audio expiration
     *
     * @return String
     */
    public String getAudioExpires() {
        return mAudioExpires;
    }

    /**
     * Gets track audio uri
     *
     * @return String
     */
    public String getAudioUri() {
        return mAudioUri;
    }

    /**
     * Gets bit depth of audio track
     *
     * @return Integer
     */
    public int getBitDepth() {
        return mBitDepth;
    }

    /**
     * Gets duration of track
     *
     * @return Integer
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Gets error
     *
     * @return Error
     */
    public Error getError() {
        return mError;
    }

    /**
     * Gets image info object of track
     *
     * @return ImageInfo
     */
    public ImageInfo getImageInfo() {
        return mImage;
    }

    /**
     * Gets url of track image
     *
     * @return String
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    public String getLabel() {
        // Null and empty labels both come back as an empty string, so this never returns null.
        return TextUtils.isEmpty(mLabel) ? "" : mLabel;
    }

    /**
     * Gets path to current playing track
     *
     * @return String
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Get Uri for track thumbs rating
     *
     * @return String
     */
    public String getRatingUri() {
        return mRatingURI;
    }

    /**
     * Gets sample rate of audio track
     *
     * @return Double
     */
    public double getSampleRate() {
        return mSampleRate;
    }

    /**
     * Gets value of tap track thumbs rating
     *
     * @return String
     */
    public String getThumbRating() {
        return mThumbRating;
    }

    /**
     * Gets title of track
     *
     * @return String
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Gets tag of track
     *
     * @return String
     */
    public String getTrackTag() {
        return mTrackTag;
    }

    /**
     * Determine whether this track should be automatically skipped if an error is encountered
     *
     * @return boolean - true if the track should be skipped, false otherwise
     */
    public boolean isAutoSkipOnError() {
        return mbAutoSkipOnError;
    }

    /**
     * Determine if a track is classified as HD Audio.  HD Audio is defined as
     * Flac encoding at 16 bit depth.  Sample rate
     * is not taken into account when determining if a track is HD Audio.
     *
     * @return boolean - is track HD Audio
     */
    public boolean isHDTrack() {
        // The null check comes first because equals is called on the field. The content type must
        // match exactly, case included. The bit depth must be exactly 16, so a 24-bit FLAC track
        // is not HD here but may pass an Ultra HD check.
        return mAudioContentType != null
                && mAudioContentType.equals("audio/flac")
                && mBitDepth == 16;
    }

    /**
     * Gets inverted value of the playable event status
     *
     * @return boolean
     */
    public boolean isNotPlayableEvent() {
        // Because the flag starts false, this returns true until setStatusForPlayableEvent(true)
        // is called.
        return !mbStatusForPlayableEvent;
    }


    /**
     * Determine if a track is classified as 192Khz Ultra HD Audio.  Ultra HD Audio is defined as
     * Flac encoding at 24 bit depth with a sample rate of exactly 192Khz.
     *
     * @return boolean - is track Ultra HD Audio 192Khz.
     */
    public boolean isUltraHD192KHzTrack() {
        // Uses exact double equality: a rate set as 192 matches, while 192000 or 191.9 does not.
        // Sample rate is also the only field that separates the three Ultra HD checks.
        return mAudioContentType != null
                && mAudioContentType.equals("audio/flac")
                && mBitDepth == 24
                && mSampleRate == 192d;
    }

    /**
     * Determine if a track is classified as 48Khz Ultra HD Audio.  Ultra HD Audio is defined as
     * Flac encoding at 24 bit depth with a sample rate of exactly 48Khz.
     *
     * @return boolean - is track Ultra HD Audio 48Khz.
     */
    public boolean isUltraHD48KHzTrack() {
        // Same rule as the 192 check, with a sample rate of exactly 48.
        return mAudioContentType != null
                && mAudioContentType.equals("audio/flac")
                && mBitDepth == 24
                && mSampleRate == 48d;
    }

    /**
     * Determine if a track is classified as 96Khz Ultra HD Audio.  Ultra HD Audio is defined as
     * Flac encoding at 24 bit depth with a sample rate of exactly 96Khz.
     *
     * @return boolean - is track Ultra HD Audio 96Khz.
     */
    public boolean isUltraHD96KHzTrack() {
        // Same rule as the 192 check, with a sample rate of exactly 96.
        return mAudioContentType != null
                && mAudioContentType.equals("audio/flac")
                && mBitDepth == 24
                && mSampleRate == 96d;
    }

    public void setAlbum(Album album) {
        mAlbum = album;
    }

    public void setArtist(Artist artist) {
        mArtist = artist;
    }

    public void setAudioContentType(String audioContentType) {
        mAudioContentType = audioContentType;
    }

    public void setAudioExpires(String audioExpires) {
        mAudioExpires = audioExpires;
    }

    public void setAudioUri(String audioUri) {
        mAudioUri = audioUri;
    }

    /**
     * The parameter shares the field's name, so this is needed to assign the field.
     */
    public void setAutoSkipOnError(boolean mbAutoSkipOnError) {
        this.mbAutoSkipOnError = mbAutoSkipOnError;
    }

    public void setBitDepth(int bitDepth) {
        mBitDepth = bitDepth;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setError(Error error) {
        mError = error;
    }

    public void setImageInfo(ImageInfo image) {
        mImage = image;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setRatingUri(String ratingUri) {
        mRatingURI = ratingUri;
    }

    public void setSampleRate(double sampleRate) {
        mSampleRate = sampleRate;
    }

    public void setStatusForPlayableEvent(boolean mbStatusForPlayableEvent) {
        this.mbStatusForPlayableEvent = mbStatusForPlayableEvent;
    }

    public void setThumbRating(String thumbRating) {
        mThumbRating = thumbRating;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTrackTag(String trackTag) {
        mTrackTag = trackTag;
    }

    @Override
    public String toString() {
        // Sample rate and bit depth are left out, so two tracks that differ only in those print
        // the same.
        return "TrackDefinition{" +
                "mTrackTag='" + mTrackTag + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mArtist=" + mArtist +
                ", mAlbum=" + mAlbum +
                ", mImage=" + mImage +
                ", mDuration=" + mDuration +
                ", mAudioUri='" + mAudioUri + '\'' +
                ", mAudioContentType='" + mAudioContentType + '\'' +
                ", mAudioExpires='" + mAudioExpires + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mThumbRating='" + mThumbRating + '\'' +
                ", mRatingURI='" + mRatingURI + '\'' +
                ", mbStatusForPlayableEvent=" + mbStatusForPlayableEvent +
                ", mError=" + mError +
                ", mPath='" + mPath + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mbAutoSkipOnError=" + mbAutoSkipOnError +
                '}';
    }
}
