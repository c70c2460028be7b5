package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Inside this package the simple name Error means this class, not java.lang.Error. It is one entry
 * of JukeException.getErrors(), and location and message may each be null.
 */
public class Error implements Serializable {
		
	private static final long serialVersionUID = 7688900515637317910L;
	
	private String mLocation;
	private String mMessage;
	
	/**
	 * @return the location
	 */
	public String getLocation() {
		return mLocation;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return mMessage;
	}
	/**
	 * @param aLocation the location to set
	 */
	public void setLocation(String aLocation) {
		mLocation = aLocation;
	}
	/**
	 * @param aMessage the message to set
	 */
	public void setMessage(String aMessage) {
		mMessage = aMessage;
	}
	
	@Override
	public String toString() {
		return "Error{" + "mLocation='" + mLocation + '\'' + ", mMessage='"
				+ mMessage + '\'' + '}';
	}
}
