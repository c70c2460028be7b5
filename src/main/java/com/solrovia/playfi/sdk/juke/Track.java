/*
 * A Juke track; it is a Song of the play queue.
 */
package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.controller.Song;

/**
 * A Juke track that can stand wherever a Song is taken. Song's constructor gets null for all eight
 * arguments, and getSongName and getAlbumArtURI are overridden to read this class's own title and
 * image set.
 */
public class Track extends Song {
    private String mId;
    private String mTitle;
    /**
     * Kept as the string that was set; nothing here parses it.
     */
    private String mDuration;
    /**
     * Defaults to 0 until setPosition runs.
     */
    private int mPosition;
    private String mAlbumId;
    private String mAlbumName;
    private String mArtistId;
    private String mArtistName;
    /**
     * Kept beside the separate album id and name fields; the setters do not keep them in step.
     */
    private AlbumReference mAlbumReference;
    private ImageUrls mImageUrls;
    /**
     * Container id and name stay null until set.
     */
    private String mContainerId;
    private String mContainerName;
    private String mServiceContentTypeEnumDescription;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String albumId) {
        this.mAlbumId = albumId;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String albumName) {
        this.mAlbumName = albumName;
    }

    public String getArtistId() {
        return mArtistId;
    }

    public void setArtistId(String artistId) {
        this.mArtistId = artistId;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String artistName) {
        this.mArtistName = artistName;
    }

    public AlbumReference getAlbumReference() {
        return mAlbumReference;
    }

    public void setAlbumReference(AlbumReference albumReference) {
        this.mAlbumReference = albumReference;
    }

    public ImageUrls getImageUrls() {
        return mImageUrls;
    }

    public void setImageUrls(ImageUrls imageUrls) {
        this.mImageUrls = imageUrls;
    }

    public String getContainerId() {
        return mContainerId;
    }

    public void setContainerId(String containerId) {
        this.mContainerId = containerId;
    }

    public String getContainerName() {
        return mContainerName;
    }

    public void setContainerName(String containerName) {
        this.mContainerName = containerName;
    }

    public String getServiceContentTypeEnumDescription() {
        return mServiceContentTypeEnumDescription;
    }

    public void setServiceContentTypeEnumDescription(String serviceContentTypeEnumDescription) {
        this.mServiceContentTypeEnumDescription = serviceContentTypeEnumDescription;
    }

    public Track() {
        // Passes null for each of Song's eight arguments; the song name and album art come from
        // the overrides below.
        super(null, null, null, null, null, null, null, null);
    }

    @Override
    public String getSongName() {
        // Reads the Juke title, so setTitle changes what getSongName returns.
        return mTitle;
    }

    @Override
    public String getAlbumArtURI() {
        // Always asks for the LARGE_IMAGE_256X256 size; with no ImageUrls set the result is an
        // empty string.
        return getImageUrl(JukeConstants.ImageSize.LARGE_IMAGE_256X256);
    }

    public String getImageUrl(JukeConstants.ImageSize imageSize) {
        // An empty string stands for a missing image set, so this call never dereferences null.
        return mImageUrls == null ? "" : mImageUrls.getImageUrl(imageSize);
    }
}
