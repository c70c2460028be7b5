/*
 * An artist with his albums.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Artist fields plus one page of the artist's albums. Unlike Artist it has no getArtistName alias,
 * so callers use getName.
 */
public class ArtistDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ID;
	private String name;
	/**
	 * Set independently of albumDataSet, so nothing keeps it equal to that page's total.
	 */
	private int albumsCount;
	private Image image;
	/**
	 * Null until set; this class never fills it.
	 */
	private AlbumDataSet albumDataSet;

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

	public int getAlbumsCount() {
		return albumsCount;
	}

	public void setAlbumsCount(int albumsCount) {
		this.albumsCount = albumsCount;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public AlbumDataSet getAlbumDataSet() {
		return albumDataSet;
	}

	public void setAlbumDataSet(AlbumDataSet albumDataSet) {
		this.albumDataSet = albumDataSet;
	}

	public String getAlbumArtURI() {
		// Same MEDIUM-first lookup as Artist.getAlbumArtURI, falling back through Image.getUrl.
		return image == null ? null : image.getUrl(Image.ImageSizeEnum.MEDIUM);
	}
}
