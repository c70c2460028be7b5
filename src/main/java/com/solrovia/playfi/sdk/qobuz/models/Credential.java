/*
 * The subscription of a signed-in user.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Subscription record with an identifier, a label and a nested Parameters object. Parameters may
 * be null, so readers check it before calling isHiresPurchasesStreaming.
 */
public class Credential implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ID;
	private String label;
	private Parameters parameters;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}

	/** What the subscription allows. */
	public static class Parameters implements Serializable {
		/**
		 * The nested class is static and serializable on its own so it can be written together
		 * with the enclosing Credential.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * False when never set, as a primitive boolean.
		 */
		private boolean hiresPurchasesStreaming;

		public boolean isHiresPurchasesStreaming() {
			return hiresPurchasesStreaming;
		}

		public void setHiresPurchasesStreaming(boolean hiresPurchasesStreaming) {
			this.hiresPurchasesStreaming = hiresPurchasesStreaming;
		}
	}
}
