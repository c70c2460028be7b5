package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Class representing a generic object's data
 */
public class Data extends Entity implements Serializable {

	/**
	 * Base for simple named objects such as Artist, holding ID, name and image urls.
	 */
	private static final long serialVersionUID = -5903685137567002820L;

	/**
	 * ID
	 */
	private String mId;

	/**
	 * Name
	 */
	private String mName;

	/**
	 * Images for Juke's suggested sizes
	 */
	private ImageUrls mImageUrls;

	/**
	 * Gets the object's ID
	 *
	 * @return Object's ID
	 */
	public String getId() {
		return mId;
	}

	/**
	 * Gets an image url matching {@code imageSize}
	 *
	 * @param imageSize Size of image to retrieve
	 * @return Image url
	 */
	public String getImageUrl(JukeConstants.ImageSize imageSize) {
		// Empty string when no image urls are set. Otherwise the value ImageUrls returns for this
		// size is passed through unchanged.
		String url = "";

		if(mImageUrls != null) {
			url = mImageUrls.getImageUrl(imageSize);
		}

		return url;
	}

	/**
	 * Gets the object's image urls
	 *
	 * @return Object's image urls
	 */
	public ImageUrls getImageUrls() {
		return mImageUrls;
	}

	/**
	 * Gets the object's name
	 *
	 * @return Object's name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets the object's ID
	 *
	 * @param id Object's ID to set
	 */
	public void setID(String id) {
		this.mId = id;
	}

	/**
	 * Sets the object's images urls
	 *
	 * @param imageUrls Object's images urls to set
	 */
	public void setImageUrls(ImageUrls imageUrls) {
		this.mImageUrls = imageUrls;
	}

	/**
	 * Sets the object's name
	 *
	 * @param name Object's name to set
	 */
	public void setName(String name) {
		this.mName = name;
	}

	@Override
	public String toString() {
		// Subclasses such as Artist inherit this, so they also print with the "Data" prefix.
		return "Data{" +
				"mId='" + mId + '\'' +
				", mName='" + mName + '\'' +
				", mImageUrls=" + mImageUrls +
				'}';
	}
}
