package com.solrovia.playfi.sdk.update;

/**
 * Whether a speaker needs new firmware, and how urgently.
 */
public enum UpdateStatus {
	NO_UPDATE,
	UPDATE,
	MANDATORY_UPDATE,
	RECOVERY_UPDATE,
	NO_LONGER_SUPPORTED,
	NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY
}
