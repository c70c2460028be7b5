/*
 * The stream URL of a track in a given quality.
 */
package com.solrovia.playfi.sdk.qobuz.models;

/**
 * One playable stream: its URL, the format id, bit depth and sampling rate it was issued for, and
 * any restriction codes.
 */
public class FileUrl {
	private String url;
	/**
	 * Raw int passed through as received; its values are not interpreted here.
	 */
	private int formatId;
	private int bitDepth;
	/**
	 * A double, so non-integer rates fit; no unit is fixed here.
	 */
	private double samplingRate;
	/**
	 * Null when never set; the array is stored and returned by reference.
	 */
	private RestrictionsCode[] restrictionsCode;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFormatId() {
		return formatId;
	}

	public void setFormatId(int formatId) {
		this.formatId = formatId;
	}

	public int getBitDepth() {
		return bitDepth;
	}

	public void setBitDepth(int bitDepth) {
		this.bitDepth = bitDepth;
	}

	public double getSamplingRate() {
		return samplingRate;
	}

	public void setSamplingRate(double samplingRate) {
		this.samplingRate = samplingRate;
	}

	public RestrictionsCode[] getRestrictionsCode() {
		return restrictionsCode;
	}

	public void setRestrictionsCode(RestrictionsCode[] restrictionsCode) {
		this.restrictionsCode = restrictionsCode;
	}
}
