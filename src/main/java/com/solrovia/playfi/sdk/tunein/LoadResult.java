package com.solrovia.playfi.sdk.tunein;

/**
 * The outcome of the last guide load.
 */
public enum LoadResult {
    NONE,
    LOADING,
    LOADED,
    FAILED
}
