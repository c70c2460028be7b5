package com.solrovia.playfi.sdk.setup;

/**
 * The frequency band of a Wi-Fi network.
 */
public enum WifiBand {
	GHZ_2_4,
	GHZ_5;

	/** @return the band of a channel frequency in MHz */
	static WifiBand of(int frequency) {
		return frequency >= 4900 ? GHZ_5 : GHZ_2_4;
	}
}
