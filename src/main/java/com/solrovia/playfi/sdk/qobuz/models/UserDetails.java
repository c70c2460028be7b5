/*
 * A Qobuz user: the signed-in one, or a playlist's owner.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Serialization covers credential and device as well, so a non-null Credential must be
 * Serializable too; Device below implements it.
 */
public class UserDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ID;
	private String name;
	/**
	 * Credential and device start null and are set only through their setters.
	 */
	private Credential credential;
	private Device device;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Credential getCredential() {
		return credential;
	}

	public void setCredential(Credential credential) {
		this.credential = credential;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	/** The device the user signed in from. */
	public static class Device implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Device is a static nested class, so it needs no UserDetails instance and serializes on
		 * its own.
		 */
		private String ID;

		public String getID() {
			return ID;
		}

		public void setID(String ID) {
			this.ID = ID;
		}
	}
}
