package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: ForYou, one entry of the user's For You page. The type tells what
 * the entry plays (LN, LR, LRRM, LRRL: a live station; CR, CRRL: a custom station; DL: a link), the
 * sub type what it is seeded by (LIVE, ARTIST, TRACK, P4, CURATED, ...). Recently played entries are
 * added by the app and carry the station they stand for.
 */
public class ForYou implements java.io.Serializable {
    String type;
    String subType;
    long contentId;
    String name;
    String label;
    String subLabel;
    String description;
    String imagePath;
    String band;
    String callLetters;
    String secureRtmpStream;
    String shoutcastStream;
    String hlsStream;
    String plsStream;
    String playlistId;
    String reportingKey;
    long ownerId;
    String similarArtistsName;
    boolean recentlyPlayed;
    CustomRadioInfo customRadioInfo;

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public long getContentId() {
        return contentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getBand() {
        return band;
    }

    public String getCallLetters() {
        return callLetters;
    }

    public String getSecureRtmpStream() {
        return secureRtmpStream;
    }

    public String getShoutcastStream() {
        return shoutcastStream;
    }

    public String getHlsStream() {
        return hlsStream;
    }

    public String getPlsStream() {
        return plsStream;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getReportingKey() {
        return reportingKey;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getSimilarArtistsName() {
        return similarArtistsName;
    }

    public void setSimilarArtistsName(String similarArtistsName) {
        this.similarArtistsName = similarArtistsName;
    }

    public boolean isRecentlyPlayed() {
        return recentlyPlayed;
    }

    public void setIsRecentlyPlayed(boolean recentlyPlayed) {
        this.recentlyPlayed = recentlyPlayed;
    }

    public CustomRadioInfo getCustomRadioInfo() {
        return customRadioInfo;
    }

    public void setCustomRadioInfo(CustomRadioInfo customRadioInfo) {
        this.customRadioInfo = customRadioInfo;
    }
}
