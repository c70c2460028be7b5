package com.solrovia.playfi.sdk.update;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * A speaker whose firmware is being updated: the version it had, the one it gets, and where the
 * update stands.
 */
public class UpdatingDevice {

	private final PlayFiDevice2 device;

	private final String version;

	private final String newVersion;

	private final UpdateStatus type;

	private volatile UpdateStatus2 status = UpdateStatus2.IN_PROGRESS;

	private volatile int downloadPercentage;

	private final long startTime = System.currentTimeMillis();

	private volatile boolean started;

	UpdatingDevice(PlayFiDevice2 device, String newVersion, UpdateStatus type) {
		this.device = device;
		this.version = device.getVersion();
		this.newVersion = newVersion;
		this.type = type;
	}

	PlayFiDevice2 getDevice() {
		return device;
	}

	public String getDeviceId() {
		return device.getDeviceId();
	}

	public String getName() {
		return device.getName();
	}

	/** @return the firmware version that the speaker had when the update started */
	public String getVersion() {
		return version;
	}

	String getNewVersion() {
		return newVersion;
	}

	public UpdateStatus getType() {
		return type;
	}

	public UpdateStatus2 getStatus() {
		return status;
	}

	public UpdateStatus2 getState() {
		return status;
	}

	void setStatus(UpdateStatus2 status) {
		this.status = status;
		if (status == UpdateStatus2.COMPLETE) {
			downloadPercentage = 100;
		}
	}

	/** Records that the speaker reported the update running. */
	void markStarted() {
		started = true;
	}

	boolean hasStarted() {
		return started;
	}

	/** @return the milliseconds since the update was asked for */
	long getAge() {
		return System.currentTimeMillis() - startTime;
	}

	public int getDownloadPercentage() {
		return downloadPercentage;
	}
}
