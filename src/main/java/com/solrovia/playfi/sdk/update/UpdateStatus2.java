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
	RECOVERY_CREATED
}
