package com.solrovia.playfi.sdk.player;

/**
 * The answer of iHeartRadio to a skip when the station's skip limit is reached.
 */
public interface IHeartRadioSkipAction extends PlaybackAction {
}
