package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Holds the fields common to entities.
 * 
 */
public class Entity implements Serializable {

	/**
	 * Base for entities carrying an ETag; the value is stored as given and is null until set.
	 */
	private String mETag;
	
	/**
	 * @return the eTag value
	 */
	public String getETag() {
		return mETag;
	}

	/**
	 * @param aETag the eTag value to set
	 */
	public void setETag(String aETag) {
		mETag = aETag;
	}

	@Override
	public String toString() {
		return "Entity{" + "mETag='" + mETag + '\'' + '}';
	}
}
