package com.solrovia.playfi.sdk.tidal;

public class TidalSdkManager {
}
