/*
 * Carries one artist-seeded station read from a catalogue answer: DataClient.toCustomRadios sets
 * radioStationID and name and reads the same id again as the int seedArtistId (0 when it is not
 * numeric), leaving thumpsUp and thumpsDown null; CustomRadioLoader hands the two vote arrays of
 * the first station to the playback.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: CustomRadio.
 */
public class CustomRadio implements java.io.Serializable {
    String radioStationID;
    String name;
    int seedArtistId;
    long[] thumpsUp;
    long[] thumpsDown;
    int trackSeed;
    Integer featuredStationId;
    String stationType;

    public String getRadioStationID() {
        return radioStationID;
    }

    public String getName() {
        return name;
    }

    public void setRadioStationName(String name) {
        this.name = name;
    }

    public void setTrackSeed(int trackSeed) {
        this.trackSeed = trackSeed;
    }

    public void setFeaturedStationId(Integer featuredStationId) {
        this.featuredStationId = featuredStationId;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    public int getSeedArtistId() {
        return seedArtistId;
    }

    public long[] getThumpsUp() {
        return thumpsUp;
    }

    public long[] getThumpsDown() {
        return thumpsDown;
    }
}
