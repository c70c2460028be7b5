/*
 * The result codes of the Qobuz client: success, the errors the service answers, and the transport
 * errors of the HTTP layer.
 */
package com.solrovia.playfi.sdk.qobuz;

public enum QobuzErrorCode {
	PLAYFI_QOBUZ_SUCCESS(0),
	PLAYFI_QOBUZ_INVALID_PARAMS(1),
	PLAYFI_QOBUZ_INVALID_REQUEST(2),
	PLAYFI_QOBUZ_INVALID_CREDENTIAL(3),
	PLAYFI_QOBUZ_DATA_NULL_FOUND(4),
	PLAYFI_QOBUZ_DATABASE_OPEARATION_FAILED(5),
	PLAYFI_QOBUZ_PLAYBACK_RESTRICTION(6),
	PLAYFI_QOBUZ_REQ_ERROR_BAD_REQ(400),
	PLAYFI_QOBUZ_REQ_ERROR_UNAUTH(401),
	PLAYFI_QOBUZ_REQ_ERROR_EMPTY_REPLY_FROM_SERVER(52),
	LIBCURLE_OPERATION_TIMEDOUT(28);

	private final int code;

	QobuzErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** @return the error of the given code; an unknown code is an invalid request. */
	public static QobuzErrorCode fromCode(int code) {
		for (QobuzErrorCode error : values()) {
			if (error.code == code) {
				return error;
			}
		}
		return PLAYFI_QOBUZ_INVALID_REQUEST;
	}
}
