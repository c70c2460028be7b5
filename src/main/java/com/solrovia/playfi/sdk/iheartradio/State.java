package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: State.
 */
public class State implements java.io.Serializable {
}
