/*
 * A Qobuz track; it is a Song of the play queue, and its stream URL is set when it is checked for playback.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import com.solrovia.playfi.sdk.controller.Song;

/**
 * Passes nulls to Song and overrides the name, artist, album and art getters. Those values come
 * from this class's fields and from the nested album and artist.
 */
public class Track extends Song {
	/**
	 * The id is held in two forms, a string ID and a numeric trackId; the two getters below each
	 * fall back to the other form.
	 */
	private String ID;
	private long trackId;
	private String title;
	private long duration;
	private Album album;
	private Artist artist;
	private long purchasedAt;
	private boolean displayable;
	private int position;
	private String songURI;
	private String containerId;
	private String containerName;
	private String containerImageUrl;
	private String contentType;
	private int maximumBitDepth;
	private double maximumSamplingRate;
	private StreamingQualityEnum streamingQuality;

	public String getID() {
		// Prefers the string ID; otherwise it gives the numeric id as text, with 0 taken as unset.
		// Example: ID null and trackId 42 give "42", and neither set gives null.
		return ID != null ? ID : trackId != 0 ? String.valueOf(trackId) : null;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public long getTrackId() {
		// Parses ID only when trackId is 0 and ID is all digits: ID "123" gives 123, while ID
		// "abc" gives 0. A digit string too long for a long makes parseLong throw
		// NumberFormatException.
		if (trackId == 0 && ID != null && ID.matches("\\d+")) {
			return Long.parseLong(ID);
		}
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	public Artist getArtist() {
		return artist;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;
	}

	public long getPurchasedAt() {
		return purchasedAt;
	}

	public void setPurchasedAt(long purchasedAt) {
		this.purchasedAt = purchasedAt;
	}

	public boolean isDisplayable() {
		return displayable;
	}

	public void setDisplayable(boolean displayable) {
		this.displayable = displayable;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getSongURI() {
		return songURI;
	}

	public void setSongURI(String songURI) {
		this.songURI = songURI;
	}

	public String getContainerId() {
		return containerId;
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public String getContainerImageUrl() {
		return containerImageUrl;
	}

	public void setContainerImageUrl(String containerImageUrl) {
		this.containerImageUrl = containerImageUrl;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getMaximumBitDepth() {
		return maximumBitDepth;
	}

	public void setMaximumBitDepth(int maximumBitDepth) {
		this.maximumBitDepth = maximumBitDepth;
	}

	public double getMaximumSamplingRate() {
		return maximumSamplingRate;
	}

	public void setMaximumSamplingRate(double maximumSamplingRate) {
		this.maximumSamplingRate = maximumSamplingRate;
	}

	public StreamingQualityEnum getStreamingQuality() {
		return streamingQuality;
	}

	public void setStreamingQuality(StreamingQualityEnum streamingQuality) {
		this.streamingQuality = streamingQuality;
	}

	public Track() {
		// Song gets eight nulls; the overrides below supply the values instead.
		super(null, null, null, null, null, null, null, null);
	}

	@Override
	public String getSongName() {
		return title;
	}

	@Override
	public String getArtistName() {
		// Uses the track's own artist first. Without one it falls back to the album's artist name,
		// and gives null when both are missing.
		return artist == null ? (album == null ? null : album.getArtistName()) : artist.getName();
	}

	@Override
	public String getAlbumName() {
		return album == null ? null : album.getAlbumName();
	}

	@Override
	public String getAlbumArtURI() {
		// The no-argument form asks for the MEDIUM size.
		return getAlbumArtURI(Image.ImageSizeEnum.MEDIUM);
	}

	public String getAlbumArtURI(Image.ImageSizeEnum size) {
		// Art comes only from the album, so a track without an album has none.
		return album == null ? null : album.getAlbumArtURI(size);
	}

	public String getArtistID() {
		// Same fallback order as getArtistName: the track's artist id first, then the album's
		// artist id.
		return artist == null ? (album == null ? null : album.getArtistId()) : artist.getID();
	}

	/**
	 * Writes the same field as setContentType, so whichever of the two runs last wins.
	 */
	public void setContentTypeString(String contentType) {
		this.contentType = contentType;
	}
}
