/*
 * A streaming report (START or END) kept until the service accepts it.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Every field is plain data set one by one, and nothing here validates it. Int fields read 0 and
 * boolean fields read false when never set, so a partly filled report still serializes.
 */
public class QobuzReport implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	/**
	 * Kept as a string, so its format is decided by whoever sets it, not by this class.
	 */
	private String date;
	private String deviceId;
	private String trackId;
	private String credentialId;
	/**
	 * Raw int; no unit is fixed here.
	 */
	private int duration;
	/**
	 * Raw int passed through uninterpreted, like formatId below.
	 */
	private int intent;
	private int formatId;
	/**
	 * Holds the reporting type that getReportingType returns. No setter is named for the type, so
	 * setStartReporting is how it is set.
	 */
	private int startReporting;
	/**
	 * Four independent flags; nothing here rules out any combination of them, such as sample and
	 * purchase both true.
	 */
	private boolean online;
	private boolean sample;
	private boolean purchase;
	private boolean local;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getCredentialId() {
		return credentialId;
	}

	public void setCredentialId(String credentialId) {
		this.credentialId = credentialId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getIntent() {
		return intent;
	}

	public void setIntent(int intent) {
		this.intent = intent;
	}

	public int getFormatId() {
		return formatId;
	}

	public void setFormatId(int formatId) {
		this.formatId = formatId;
	}

	public int getStartReporting() {
		return startReporting;
	}

	public void setStartReporting(int startReporting) {
		this.startReporting = startReporting;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isSample() {
		return sample;
	}

	public void setSample(boolean sample) {
		this.sample = sample;
	}

	public boolean isPurchase() {
		return purchase;
	}

	public void setPurchase(boolean purchase) {
		this.purchase = purchase;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	/** @return the reporting type value, START or END. */
	public int getReportingType() {
		return startReporting;
	}
}
