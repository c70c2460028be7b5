package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: CategoryDataSet.
 */
public class CategoryDataSet implements java.io.Serializable {
}
