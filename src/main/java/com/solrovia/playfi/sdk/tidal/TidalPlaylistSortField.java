package com.solrovia.playfi.sdk.tidal;

public enum TidalPlaylistSortField {
	NAME
}
