package com.solrovia.playfi.sdk.tidal;

public enum TidalSortOrder {
	ASC
}
