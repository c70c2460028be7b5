package com.solrovia.playfi.sdk.controller;

/**
 * Orders in which a list of speakers is returned.
 */
public enum SortOrder {
	DEFAULT,
	ALPHABETICAL,
	CONNECTED_TO_ZONE,
	ORDER_ASCENDING,
	SORT_ALPHABETICALLY,
	SORT_RECENTLY_PLAYED
}
