package com.solrovia.playfi.sdk.tidal;

public enum TidalFilter {
	ALL
}
