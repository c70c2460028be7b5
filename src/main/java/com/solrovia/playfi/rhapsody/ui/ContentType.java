/*
 * Where a Rhapsody track list comes from: the screen or kind of container that the tracks were
 * browsed in. Each kind has the value that tracks and presets store for it, and the player's
 * content type that stands for it when tracks of that kind play.
 */
package com.solrovia.playfi.rhapsody.ui;

public enum ContentType {
    ALBUM("album", com.solrovia.playfi.sdk.player.ContentType.ALBUM),
    ARTIST("artist", com.solrovia.playfi.sdk.player.ContentType.ARTIST),
    FAVORITE("favorite", com.solrovia.playfi.sdk.player.ContentType.FAVORITE),
    GENRE("genre", com.solrovia.playfi.sdk.player.ContentType.GENRE),
    PLAYLIST("playlist", com.solrovia.playfi.sdk.player.ContentType.PLAYLIST),
    POST("post", com.solrovia.playfi.sdk.player.ContentType.POST),
    QUEUE("queue", com.solrovia.playfi.sdk.player.ContentType.TRACK),
    SEARCH("search", com.solrovia.playfi.sdk.player.ContentType.SEARCH),
    TOP("top", com.solrovia.playfi.sdk.player.ContentType.CHARTS),
    USER_LIBRARY("user_library", com.solrovia.playfi.sdk.player.ContentType.LIBRARY);

    private final String value;
    private final com.solrovia.playfi.sdk.player.ContentType playerType;

    ContentType(String value, com.solrovia.playfi.sdk.player.ContentType playerType) {
        this.value = value;
        this.playerType = playerType;
    }

    /** @return the value stored for this kind. */
    public String getValue() {
        return value;
    }

    /** @return the value that a track records as the provider of its list. */
    public String getProvider() {
        return value;
    }

    /** @return the kind whose value this is, or null for an unknown or null value. */
    public static ContentType fromValue(String value) {
        for (ContentType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    /** @return the player's content type value that stands for tracks of this kind. */
    public static String getLabel(ContentType type) {
        return type == null ? com.solrovia.playfi.sdk.player.ContentType.NO_CONTENT.getValue() : type.playerType.getValue();
    }

    /** @return the player's content type value of tracks of this kind, as {@link #getLabel(ContentType)}. */
    public static String getTypeString(ContentType type) {
        return getLabel(type);
    }
}
