package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

public class ImageUrls implements Serializable {

	private static final long serialVersionUID = 2406218984871659716L;
	
	/**
	 * File url at 64x64 dimensions for the image
	 * 
	 * @type string
	 */
	private String mSize64x64;

	/**
	 * File url at 128x128 dimensions for the image
	 * 
	 * @type string
	 */
	private String mSize128x128;

	/**
	 * File url at 256x256 dimensions for the image
	 * 
	 * @type string
	 */
	private String mSize256x256;

	/**
	 * File url at 512x512 dimensions for the image
	 * 
	 * @type string
	 */
	private String mSize512x512;

	/**
	 * File url at 1024x1024 dimensions for the image
	 * 
	 * @type string
	 */
	private String mSize1024x1024;

	/**
	 * Starts at the requested size and tries each smaller size in turn until the check after a
	 * getter breaks out; 64x64 is the last try. A null size throws NullPointerException from the
	 * switch.
	 */
	public String getImageUrl(JukeConstants.ImageSize aImageSize) {
		String tIconUrl = null;
		switch (aImageSize) {
		// The missing breaks are deliberate: each case falls into the next smaller size.
		case EXTRA_EXTRA_LARGE_IMAGE_1024X1024:
			// Trying mSize1024x1024, falling back to the smaller sizes
			tIconUrl = getSize1024x1024();  
			// If it is not empty
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(tIconUrl))
				break;
		case EXTRA_LARGE_IMAGE_512X512:
			// Trying mSize512x512
			tIconUrl = getSize512x512();
			// If it is not empty
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(tIconUrl))
				break;
		case LARGE_IMAGE_256X256:
			// Trying mSize256x256
			tIconUrl = getSize256x256();
			// If it is not empty
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(tIconUrl))
				break;
		case MEDIUM_IMAGE_128X128:
			// Trying mSize128x128
			tIconUrl = getSize128x128();
			// If it is not empty
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(tIconUrl))
				break;
		// Last size tried; whatever the 64x64 field holds is kept.
		case SMALL_IMAGE_64X64:
			// Trying mSize64x64
			tIconUrl = getSize64x64();  
			org.apache.commons.lang3.StringUtils.isNotEmpty(tIconUrl);
			break;
		// Not reached by the five current constants; a new ImageSize constant would land here with
		// null.
		default:
			tIconUrl = null;
			break;
		}
		// Runs on every path, so the caller gets "" instead of the value whenever this check
		// passes.
		if (org.apache.commons.lang3.StringUtils.isEmpty(tIconUrl))
			return "";
		else
			return tIconUrl;
	}

	/**
	 * @return the size64x64
	 */
	public String getSize64x64() {
		return mSize64x64;
	}
	
	/**
	 * @return the size128x128
	 */
	public String getSize128x128() {
		return mSize128x128;
	}
	
	/**
	 * @return the size256x256
	 */
	public String getSize256x256() {
		return mSize256x256;
	}
	
	/**
	 * @return the size512x512
	 */
	public String getSize512x512() {
		return mSize512x512;
	}
	
	/**
	 * @return the size1024x1024
	 */
	public String getSize1024x1024() {
		return mSize1024x1024;
	}
	
	/**
	 * @param aSize64x64 the size64x64 to set
	 */
	public void setSize64x64(String aSize64x64) {
		mSize64x64 = aSize64x64;
	}
	
	/**
	 * @param aSize128x128 the size128x128 to set
	 */
	public void setSize128x128(String aSize128x128) {
		mSize128x128 = aSize128x128;
	}
	
	/**
	 * @param aSize256x256 the size256x256 to set
	 */
	public void setSize256x256(String aSize256x256) {
		mSize256x256 = aSize256x256;
	}
	
	/**
	 * @param aSize512x512 the size512x512 to set
	 */
	public void setSize512x512(String aSize512x512) {
		mSize512x512 = aSize512x512;
	}
	
	/**
	 * @param aSize1024x1024 the size1024x1024 to set
	 */
	public void setSize1024x1024(String aSize1024x1024) {
		mSize1024x1024 = aSize1024x1024;
	}

	@Override
	public String toString() {
		return "ImageUrls{"
				+ "mSize1024x1024='" + mSize1024x1024 + '\''
				+ ", mSize64x64='" + mSize64x64 + '\''
				+ ", mSize128x128='" + mSize128x128 + '\''
				+ ", mSize256x256='" + mSize256x256 + '\''
				+ ", mSize512x512='" + mSize512x512 + '\'' + '}';
	}
}
