/*
 * One restriction that the service puts on a stream.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

public class RestrictionsCode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
