package com.solrovia.playfi.sdk.juke;

/**
 * A file format type.
 * 
 */
public enum FileFormat {

	/**
	 * Constants serialize by name, so renaming one breaks previously serialized values.
	 */
	MP3,

	MP4,

}
