package com.solrovia.playfi.sdk.tidal;

public enum TidalArtistSortField {
	NAME
}
