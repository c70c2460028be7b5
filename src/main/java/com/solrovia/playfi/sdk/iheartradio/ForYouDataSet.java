package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: ForYouDataSet, a page of the user's For You entries.
 */
public class ForYouDataSet implements java.io.Serializable {
    ForYou[] forYous;

    public ForYou[] getForYous() {
        return forYous;
    }

    public void setForYou(ForYou[] forYous) {
        this.forYous = forYous;
    }
}
