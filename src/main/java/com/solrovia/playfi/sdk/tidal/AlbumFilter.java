package com.solrovia.playfi.sdk.tidal;

public enum AlbumFilter {
	ALBUMS,
	COMPILATIONS,
	EPS_AND_SINGLES
}
