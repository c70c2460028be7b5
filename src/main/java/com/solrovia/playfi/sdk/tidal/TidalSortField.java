package com.solrovia.playfi.sdk.tidal;

public enum TidalSortField {
	INDEX,
	NAME
}
