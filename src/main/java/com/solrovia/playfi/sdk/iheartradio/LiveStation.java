/*
 * Describes a live radio station: its id, band, name, call letters, a stream address for each of
 * four formats, the now-playing address, the scan flag, and the tracks and markets it carries.
 * Every field except tracks and markets has a public setter, so a station can be built or edited
 * outside the package, while those two arrays can only be set within it.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a live radio station and its streams.
 */
public class LiveStation implements java.io.Serializable {
    /**
     * Stays 0 until set, as does every int field here.
     */
    int id;
    String band;
    String name;
    String description;
    String callLetters;
    String hlsStream;
    String plsStream;
    String secureRtmpStream;
    String shoutcastStream;
    String nowPlayingUrl;
    /**
     * False until set, since a boolean field defaults to false.
     */
    boolean scanEnabled;
    /**
     * Null until code in this package fills it, so callers of getTracks must handle null.
     */
    Track[] tracks;
    /** The markets (cities) that the station serves, when the answer names them. */
    MarketDataSet[] markets;

    /**
     * Returns the array itself rather than a copy, so changes to its elements show in this
     * station.
     */
    public MarketDataSet[] getMarkets() {
        return markets;
    }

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

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallLetters(String callLetters) {
        this.callLetters = callLetters;
    }

    public void setHlsStream(String hlsStream) {
        this.hlsStream = hlsStream;
    }

    public void setPlsStream(String plsStream) {
        this.plsStream = plsStream;
    }

    public void setSecureRtmpStream(String secureRtmpStream) {
        this.secureRtmpStream = secureRtmpStream;
    }

    public void setShoutcastStream(String shoutcastStream) {
        this.shoutcastStream = shoutcastStream;
    }

    /**
     * Hands out the stored array reference, so the caller and the station share the same Track
     * elements.
     */
    public Track[] getTracks() {
        return tracks;
    }
}
