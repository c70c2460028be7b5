package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: ForYou.
 */
public class ForYou implements java.io.Serializable {
}
