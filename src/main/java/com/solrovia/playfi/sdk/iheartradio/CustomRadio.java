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

    public String getRadioStationID() {
        return radioStationID;
    }

    public String getName() {
        return name;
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
