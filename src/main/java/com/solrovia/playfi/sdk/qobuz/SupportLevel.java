/*
 * How far the player controls a Qobuz source.
 */
package com.solrovia.playfi.sdk.qobuz;

public enum SupportLevel {
	NONE,
	BASIC
}
