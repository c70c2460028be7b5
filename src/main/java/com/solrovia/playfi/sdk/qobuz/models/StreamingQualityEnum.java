/*
 * The stream qualities a Qobuz track is asked for, with the format id the service knows each by.
 */
package com.solrovia.playfi.sdk.qobuz.models;

public enum StreamingQualityEnum {
	MP3(5),
	STANDARD(5),
	CD(6),
	HD(7),
	HIGH_RES_96(7),
	HIGH_RES_192(27);

	private final int value;

	StreamingQualityEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** @return the first quality with the given format id, MP3 for an unknown one. */
	public static StreamingQualityEnum fromValue(int value) {
		for (StreamingQualityEnum quality : values()) {
			if (quality.value == value) {
				return quality;
			}
		}
		return MP3;
	}
}
