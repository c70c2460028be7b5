package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: the answer of a stream request, the items to play with their URLs, the
 * skips left and the reporting key.
 */
public class StreamingUrlInfo implements java.io.Serializable {
    Error[] errors;
    StreamItems[] streamItems;
    StreamSkips streamSkips;
    String reportingKey;
    String playlistId;
    String playlistName;
    String imageUrl;
    long ownerId;

    /**
     * Skips left to the user in this hour and this day.
     */
    public static class StreamSkips implements java.io.Serializable {
        int hourSkipsRemaining;
        int daySkipsRemaining;

        public int getHourSkipsRemaining() {
            return hourSkipsRemaining;
        }

        public int getDaySkipsRemaining() {
            return daySkipsRemaining;
        }
    }

    public Error[] getErrors() {
        return errors;
    }

    public void setErrors(Error[] errors) {
        this.errors = errors;
    }

    public StreamItems[] getStreamItems() {
        return streamItems;
    }

    public void setStreamItems(StreamItems[] streamItems) {
        this.streamItems = streamItems;
    }

    public StreamSkips getStreamSkips() {
        return streamSkips;
    }

    public String getReportingKey() {
        return reportingKey;
    }

    public void setReportingKey(String reportingKey) {
        this.reportingKey = reportingKey;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
