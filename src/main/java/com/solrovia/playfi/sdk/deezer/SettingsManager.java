package com.solrovia.playfi.sdk.deezer;

public class SettingsManager {
}
