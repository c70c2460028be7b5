/*
 * Holds a station name set through the second constructor; the no-argument constructor leaves it
 * null.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: Station2.
 */
public class Station2 implements java.io.Serializable {
    String name;

    public Station2() {
    }

    public Station2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
