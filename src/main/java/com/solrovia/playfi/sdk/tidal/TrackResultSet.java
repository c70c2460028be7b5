package com.solrovia.playfi.sdk.tidal;

public class TrackResultSet {
}
