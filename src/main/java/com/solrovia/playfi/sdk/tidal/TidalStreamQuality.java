package com.solrovia.playfi.sdk.tidal;

public enum TidalStreamQuality {
	HIGH,
	HI_RES,
	LOSSLESS,
	LOW
}
