package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Class representing an individual artist
 */
public class Artist extends Data implements Serializable {
	/**
	 * All fields and accessors come from Data. The fixed version keeps artists serialized earlier
	 * readable.
	 */
	private static final long serialVersionUID = -7460333547627160058L;
}
