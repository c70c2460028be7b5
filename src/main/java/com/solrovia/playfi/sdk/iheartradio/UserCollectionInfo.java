package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: UserCollectionInfo.
 */
public class UserCollectionInfo implements java.io.Serializable {
}
