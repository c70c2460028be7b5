package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: Playlists, what the screens name a playlist by.
 */
public abstract class Playlists implements java.io.Serializable {

    public abstract void setId(String id);

    public abstract void setName(String name);

    public abstract void setUserId(String userId);

    public abstract String getId();

    public abstract String getName();

    public abstract String getImageUrl();

    public abstract String getUserId();

    public abstract String getDescription();
}
