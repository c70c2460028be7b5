/*
 * Groups the enums for image sizes, data set kinds and play modes, with a package-visible array of
 * time server hosts.
 */
package com.solrovia.playfi.sdk.juke;

public class JukeConstants {

	// NTP HOST ADDRESS
	static final String[] ntpServers =  {"2.android.pool.ntp.org", "0.us.pool.ntp.org", "1.north-america.pool.ntp.org"};

	/**
	 * Ordered small to large; ImageUrls falls back toward smaller sizes.
	 */
	public enum ImageSize {
		SMALL_IMAGE_64X64,

		MEDIUM_IMAGE_128X128,

		LARGE_IMAGE_256X256,

		EXTRA_LARGE_IMAGE_512X512,

		EXTRA_EXTRA_LARGE_IMAGE_1024X1024,

	}
	
	public enum DataSetType {
		TRACKDATASET,
		ARTISTDATASET,
		ALBUMDATASET,
		GENREDATASET,
		PLAYLISTDATASET,
		PLAYLISTENTRYDATASET,
		ENTRYDATASET,
		ALBUM,
		TRACK,
		PLAYLIST,
		ARTIST
	}


	public enum PlayMode {
		RADIO,
		PLAYABLE_TRACK,
		PLAYALL_SHUFFLE
	}
}
