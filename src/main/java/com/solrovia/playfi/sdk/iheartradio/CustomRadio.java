package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: CustomRadio.
 */
public class CustomRadio implements java.io.Serializable {
}
