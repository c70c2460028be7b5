/*
 * Cover art URLs of an album, artist or playlist, in three sizes.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

public class Image implements Serializable {
	private static final long serialVersionUID = 1L;
	private String small;
	private String thumbnail;
	private String large;

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	/** The sizes an image comes in. */
	public enum ImageSizeEnum {
		SMALL,
		MEDIUM,
		LARGE
	}

	/** @return the URL of the given size, or of the nearest size the service gave. */
	public String getUrl(ImageSizeEnum size) {
		String url = size == ImageSizeEnum.SMALL ? small : size == ImageSizeEnum.LARGE ? large : thumbnail;
		if (url == null) url = large != null ? large : thumbnail != null ? thumbnail : small;
		return url;
	}
}
