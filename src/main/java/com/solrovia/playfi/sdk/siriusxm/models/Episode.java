/*
 * Builds an on-demand episode from a service JSON object, reading every field once in the
 * constructor. After that, only the channels and the show title can be changed. Missing keys leave
 * strings null, numbers 0 and flags false. Publication info, channels and the show title come from
 * nested objects and arrays in the same JSON.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An on-demand episode of a show.
 */
public class Episode implements java.io.Serializable {

    private String episodeGuid;
    private String longTitle;
    private String mediumTitle;
    private String longDescription;
    private String duration;
    private String originalAirDate;
    private int percentConsumed;
    private boolean expiringSoon;
    private boolean special;
    private PublicationInfo publicationInfo;
    private String streamUrl;
    private String imageUrl;
    private Channel[] channels;
    private String showTitle;

    public Episode() {
    }

    public Episode(JSONObject json) {
        episodeGuid = json.optString("id", null);
        longTitle = json.optString("title", null);
        // Both titles come from the same "title" key, so getLongTitle and getMediumTitle return
        // equal values for a parsed episode.
        mediumTitle = json.optString("title", null);
        longDescription = json.optString("description", null);
        // isNull is true both for a missing key and for a JSON null, so either gives a null
        // duration. The duration is kept as text, not a number.
        duration = json.isNull("duration") ? null : json.optString("duration", null);
        originalAirDate = json.optString("publishedDate", null);
        // Gives 0 when the key is absent, so an unplayed episode and one without progress data
        // look the same.
        percentConsumed = json.optInt("percentConsumed");
        expiringSoon = json.optBoolean("expiringSoon");
        special = json.optBoolean("special");
        // Built only when the key exists and is not JSON null; otherwise getPublicationInfo
        // returns null.
        publicationInfo = json.has("publicationInfo") && !json.isNull("publicationInfo") ? new PublicationInfo(json.optJSONObject("publicationInfo")) : null;
        streamUrl = json.isNull("streamUrl") ? null : json.optString("streamUrl", null);
        imageUrl = json.optString("image", null);
        // When "channels" is absent or not an array, channels stays null rather than empty, so
        // callers must check for null. An array of two objects gives a Channel[2] in the same
        // order.
        JSONArray channelsJson = json.optJSONArray("channels");
        if (channelsJson != null) {
            channels = new Channel[channelsJson.length()];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = new Channel(channelsJson.optJSONObject(i));
            }
        }
        // The show title is the "name" of the nested "album" object, and null when there is no
        // album object.
        showTitle = json.optJSONObject("album") != null ? json.optJSONObject("album").optString("name", null) : null;
    }

    public String getEpisodeGuid() {
        return episodeGuid;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public String getMediumTitle() {
        return mediumTitle;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getDuration() {
        return duration;
    }

    public String getOriginalAirDate() {
        return originalAirDate;
    }

    public int getPercentConsumed() {
        return percentConsumed;
    }

    public boolean getExpiringSoon() {
        return expiringSoon;
    }

    public boolean getSpecial() {
        return special;
    }

    public PublicationInfo getPublicationInfo() {
        return publicationInfo;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Channel[] getChannels() {
        return channels;
    }

    public void setChannels(Channel[] channels) {
        this.channels = channels;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }
}
