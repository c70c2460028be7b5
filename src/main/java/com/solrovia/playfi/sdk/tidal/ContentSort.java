package com.solrovia.playfi.sdk.tidal;

public enum ContentSort {
	DISCOVERY,
	FEATURED,
	GENRE,
	RISING
}
