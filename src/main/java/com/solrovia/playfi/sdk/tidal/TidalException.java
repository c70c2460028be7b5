package com.solrovia.playfi.sdk.tidal;

public class TidalException extends Exception {
}
