package com.solrovia.playfi.sdk.juke;

/**
 * A media type.
 * 
 */
public enum MediaType {

	/**
	 * Serialization writes the constant name, so a rename invalidates stored values.
	 */
	ALBUM,

	ARTIST,

	TRACK,

}
