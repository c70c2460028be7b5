package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a live radio station and its streams.
 */
public class LiveStation implements java.io.Serializable {
    int id;
    String name;
    String description;
    String callLetters;
    String hlsStream;
    String plsStream;
    String secureRtmpStream;
    String shoutcastStream;
    String nowPlayingUrl;
    boolean scanEnabled;
    Track[] tracks;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCallLetters() {
        return callLetters;
    }

    public String getHlsStream() {
        return hlsStream;
    }

    public String getPlsStream() {
        return plsStream;
    }

    public String getSecureRtmpStream() {
        return secureRtmpStream;
    }

    public String getShoutcastStream() {
        return shoutcastStream;
    }

    public String getNowPlayingUrl() {
        return nowPlayingUrl;
    }

    public void setNowPlayingUrl(String nowPlayingUrl) {
        this.nowPlayingUrl = nowPlayingUrl;
    }

    public boolean isScanEnabled() {
        return scanEnabled;
    }

    public void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    public Track[] getTracks() {
        return tracks;
    }
}
