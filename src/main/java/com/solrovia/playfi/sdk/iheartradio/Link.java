package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: the link to the next page of a list.
 */
public class Link implements java.io.Serializable {
    String next;

    public String getNext() {
        return next;
    }
}
