/*
 * Reads one live channel from the service's JSON: its id, number, names, image, stream URLs and,
 * when present, the show it airs. Whether the channel counts as available depends only on having
 * at least one stream URL.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A live channel.
 */
public class Channel implements java.io.Serializable {

    private String channelId;
    private int channelNumber;
    private String name;
    private String streamingName;
    private String imageUrl;
    private String[] streamUrls;
    private Show show;

    public Channel() {
    }

    public Channel(JSONObject json) {
        channelId = json.optString("id", null);
        // A missing channel number reads as 0.
        channelNumber = json.optInt("channelNumber");
        // The isNull check makes a JSON null name null, rather than the text "null".
        name = json.isNull("name") ? null : json.optString("name", null);
        // The streaming name comes from the "title" field, not "name".
        streamingName = json.optString("title", null);
        imageUrl = json.optString("image", null);
        JSONArray streamUrlsJson = json.optJSONArray("streamUrls");
        if (streamUrlsJson != null) {
            streamUrls = new String[streamUrlsJson.length()];
            for (int i = 0; i < streamUrls.length; i++) {
                // A JSON null or missing entry reads as an empty string.
                streamUrls[i] = streamUrlsJson.optString(i);
            }
        }
        show = json.has("show") && !json.isNull("show") ? new Show(json.optJSONObject("show")) : null;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getName() {
        return name;
    }

    public String getStreamingName() {
        return streamingName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String[] getStreamUrls() {
        return streamUrls;
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    /**
     * The GUID is the same value as the channel id.
     */
    public String getChannelGuid() {
        return channelId;
    }

    /** A channel can be played when it has a stream. */
    public boolean isAvailable() {
        // A missing "streamUrls" array and an empty one both make the channel unavailable.
        return streamUrls != null && streamUrls.length > 0;
    }

    /** Channels carry no on-demand shows of their own. */
    public int getAodShowCount() {
        return 0;
    }
}
