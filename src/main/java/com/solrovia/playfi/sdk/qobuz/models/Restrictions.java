/*
 * The restrictions met when a track was played.
 */
package com.solrovia.playfi.sdk.qobuz.models;

/**
 * A plain holder with no checks: both fields start null and stay null until their setters run.
 */
public class Restrictions {
	private String trackName;
	/**
	 * The setter stores the caller's array and the getter returns that same array, so a change a
	 * caller makes to it shows here.
	 */
	private RestrictionsCode[] restrictionsCodes;

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public RestrictionsCode[] getRestrictionsCodes() {
		return restrictionsCodes;
	}

	public void setRestrictionsCodes(RestrictionsCode[] restrictionsCodes) {
		this.restrictionsCodes = restrictionsCodes;
	}
}
