/*
 * An album with its tracks.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Like Album, but it carries the album's tracks as a nested page in place of track count and
 * duration. It has no null-safe artist or art helpers, so callers reach through getArtist and
 * getImage themselves.
 */
public class AlbumDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Same pair of identifiers as Album, kept unrelated here.
	 */
	private String ID;
	private String qobuzID;
	private String title;
	private Artist artist;
	private Image image;
	private String label;
	/**
	 * Null until set; this class never fills or checks it.
	 */
	private TrackDataSet trackDataSet;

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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public TrackDataSet getTrackDataSet() {
		return trackDataSet;
	}

	public void setTrackDataSet(TrackDataSet trackDataSet) {
		this.trackDataSet = trackDataSet;
	}
}
