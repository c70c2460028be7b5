package com.solrovia.playfi.sdk.update;

/**
 * Where the update of one speaker stands.
 */
public enum UpdateStatus2 {
	IN_PROGRESS,
	COMPLETE,
	FAILURE,
	UPDATE_FAILED_TO_INITIALIZE,
	DEVICE_UNAVAILABLE,
	TIMEOUT,
	RECOVERY_CREATED,
	// the steps of an update as the update screen shows them
	NOT_UPDATING,
	PLEASE_WAIT,
	CONNECTING_DEVICE_FOR_UPDATE,
	PLEASE_WAIT_FOR_FINAL,
	DOWNLOADING,
	INSTALLING,
	REBOOTING,
	CREATING_RECOVERY,
	MCU_UPDATE
}
