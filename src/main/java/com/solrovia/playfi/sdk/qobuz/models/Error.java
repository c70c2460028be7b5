/*
 * An error the service returned.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Service error with a code and a message, both kept as strings. Within this package the simple
 * name Error refers to this class, not to java.lang.Error.
 */
public class Error implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
