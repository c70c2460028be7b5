package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: Category.
 */
public class Category implements java.io.Serializable {
}
