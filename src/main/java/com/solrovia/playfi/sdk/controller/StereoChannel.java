package com.solrovia.playfi.sdk.controller;

/**
 * Channel that a speaker plays: both, or one side of a stereo pair.
 */
public enum StereoChannel {
	STEREO,
	STEREO_LEFT,
	STEREO_RIGHT
}
