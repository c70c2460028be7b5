/*
 * A playlist of a Qobuz user or of the editors.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Serializable playlist with an owner, flags and an optional page of tracks. Its art is a plain
 * array of URL strings rather than an Image object, so there is no size fallback.
 */
public class Playlist implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ID;
	private String name;
	private String description;
	private UserDetails owner;
	/**
	 * Art URLs in the order given; only element 0 is ever read, by getAlbumArtURI.
	 */
	private String[] images;
	/**
	 * Kept separately from trackDataSet, which may be null, so the two are not tied together here.
	 */
	private int tracksCount;
	/**
	 * Named publicPlaylist because public is a Java keyword; the accessors still read as isPublic
	 * and setPublic.
	 */
	private boolean publicPlaylist;
	private boolean collaborative;
	/**
	 * Null until set; the count above does not depend on it.
	 */
	private TrackDataSet trackDataSet;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public UserDetails getOwner() {
		return owner;
	}

	public void setOwner(UserDetails owner) {
		this.owner = owner;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public int getTracksCount() {
		return tracksCount;
	}

	public void setTracksCount(int tracksCount) {
		this.tracksCount = tracksCount;
	}

	public boolean isPublic() {
		return publicPlaylist;
	}

	public void setPublic(boolean publicPlaylist) {
		this.publicPlaylist = publicPlaylist;
	}

	public boolean isCollaborative() {
		return collaborative;
	}

	public void setCollaborative(boolean collaborative) {
		this.collaborative = collaborative;
	}

	public TrackDataSet getTrackDataSet() {
		return trackDataSet;
	}

	public void setTrackDataSet(TrackDataSet trackDataSet) {
		this.trackDataSet = trackDataSet;
	}

	/** @return the first image of the playlist, the same for every size. */
	public String getAlbumArtURI(Image.ImageSizeEnum size) {
		// Null when images is null or has length zero; otherwise element 0, for example the first
		// of two URLs.
		return images != null && images.length > 0 ? images[0] : null;
	}
}
