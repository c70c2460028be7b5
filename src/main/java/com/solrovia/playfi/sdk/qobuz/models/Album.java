/*
 * An album of the Qobuz catalogue.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Serializable holder of one album. Besides the plain accessors it offers convenience reads that
 * reach into the nested artist and image, and these return null instead of throwing when either is
 * missing.
 */
public class Album implements Serializable {
	/**
	 * Explicit stream version: serialized albums deserialize only while this value stays the same.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from qobuzID; the class never derives one from the other.
	 */
	private String ID;
	private String qobuzID;
	private String title;
	private Artist artist;
	private Image image;
	private int tracksCount;
	private int duration;
	private String label;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getQobuzID() {
		return qobuzID;
	}

	public void setQobuzID(String qobuzID) {
		this.qobuzID = qobuzID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Artist getArtist() {
		return artist;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public int getTracksCount() {
		return tracksCount;
	}

	public void setTracksCount(int tracksCount) {
		this.tracksCount = tracksCount;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Alias of getTitle; both read the same field.
	 */
	public String getAlbumName() {
		return title;
	}

	public String getArtistId() {
		// Null when no artist is set; otherwise the artist's own ID, which may itself be null.
		return artist == null ? null : artist.getID();
	}

	public String getArtistName() {
		return artist == null ? null : artist.getName();
	}

	public String getAlbumArtURI(Image.ImageSizeEnum size) {
		// Delegates to Image.getUrl, so a missing size falls back: asking MEDIUM with no thumbnail
		// but a large URL returns the large one.
		return image == null ? null : image.getUrl(size);
	}
}
