package com.solrovia.playfi.sdk.tidal;

public interface TidalListener {
}
