package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

public class MobileDevice implements Serializable {
	
	/**
	 * Pairs a device token with its platform. Both are null until set, and toString prints the
	 * type by its constant name.
	 */
	private static final long serialVersionUID = -5135334477941701384L;
	
	/**
	 * Device token
	 **/
	private String mToken;
	
	/**
	 * Device type
	 **/
	private DeviceType mType;

	/**
	 * @return the token
	 */
	public String getToken() {
		return mToken;
	}

	/**
	 * @return the type
	 */
	public DeviceType getType() {
		return mType;
	}

	/**
	 * @param aToken the token to set
	 */
	public void setToken(String aToken) {
		mToken = aToken;
	}

	/**
	 * @param aType the type to set
	 */
	public void setType(DeviceType aType) {
		mType = aType;
	}
	
	@Override
	public String toString() {
		return "MobileDevice{" + "mToken='" + mToken + '\'' + ", mType="
				+ mType + '}';
	}
	
}
