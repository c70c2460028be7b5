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
    int itemsCount;
    long duration;

    public StreamingUrlInfo() {
    }

    /** A playlist's answer without items. */
    public StreamingUrlInfo(String playlistId, String playlistName, String imageUrl, long ownerId, String reportingKey) {
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.imageUrl = imageUrl;
        this.ownerId = ownerId;
        this.reportingKey = reportingKey;
        this.streamItems = new StreamItems[0];
    }

    /** How many items the answer holds. */
    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    /** Counts in the items of a further answer for the same playlist. */
    public void appendItemCount(int count) {
        itemsCount += count;
    }

    /** Adds the items of a further answer for the same playlist after these. */
    public void appendStreamItems(StreamItems[] items) {
        streamItems = org.apache.commons.lang3.ArrayUtils.addAll(streamItems, items);
    }

    /** The items' length in seconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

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

    /** The content id of each item, in the items' current order. */
    public int[] getStreamItemIds() {
        int[] ids = new int[streamItems == null ? 0 : streamItems.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = streamItems[i].getItemContentId();
        }
        return ids;
    }

    /** The unique id of each item's content (null where it has none), in the items' current order. */
    public String[] getStreamItemUniqueIds() {
        String[] ids = new String[streamItems == null ? 0 : streamItems.length];
        for (int i = 0; i < ids.length; i++) {
            ItemContent content = streamItems[i].getItemContent();
            ids[i] = content != null ? content.getUniqueId() : null;
        }
        return ids;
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
