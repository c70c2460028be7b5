package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: RegisterClient.
 */
public class RegisterClient implements java.io.Serializable {
}
