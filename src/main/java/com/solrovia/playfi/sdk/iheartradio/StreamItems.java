package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: one playable item of a stream answer.
 */
public class StreamItems implements java.io.Serializable {
    ItemContent itemContent;
    String streamUrl;
    String reportPayload;
    String contentType;

    /** The id of the track or episode that the item plays, 0 for none. */
    public int getItemContentId() {
        return itemContent != null ? itemContent.getId() : 0;
    }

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
