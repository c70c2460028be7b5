package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: one playable item of a stream answer.
 */
public class StreamItems implements java.io.Serializable {
    ItemContent itemContent;
    String streamUrl;
    String reportPayload;
    String contentType;

    public ItemContent getItemContent() {
        return itemContent;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getReportPayload() {
        return reportPayload;
    }

    public String getContentType() {
        return contentType;
    }
}
