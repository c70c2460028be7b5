package com.solrovia.playfi.sdk.tidal;

public enum TidalAlbumSortField {
	NAME
}
