package com.solrovia.playfi.sdk.iheartradio;

/**
 * Steps of saving an iHeartRadio station as a speaker preset.
 */
public enum PresetAction {
    GET_CODE, GET_STATUS
}
