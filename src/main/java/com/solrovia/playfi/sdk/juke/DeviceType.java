package com.solrovia.playfi.sdk.juke;

/**
 * Device type indicating the platform.
 * 
 */
public enum DeviceType {

	
	/**
	 * Constants serialize by name, so renaming one breaks values serialized under the old name.
	 */
	ANDROID,

	IOS,

}
