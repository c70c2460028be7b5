package com.solrovia.playfi.sdk.player;

/**
 * The kind of container that a track was played from (an album, a playlist, a search, ...). The
 * value is the text stored with a track and a preset.
 */
public enum ContentType {
  NO_CONTENT("none", "No content"),
  ALBUM("album", "Album"),
  ARTIST("artist", "Artist"),
  PLAYLIST("playlist", "Playlist"),
  TRACK("track", "Track"),
  GENRE("genre", "Genre"),
  SEARCH("search", "Search"),
  FEATURED("featured", "Featured"),
  FAVORITE("favorite", "Favorite"),
  POST("post", "Post"),
  LIBRARY("library", "Library"),
  SCHEDULE("schedule", "Schedule"),
  RISING("rising", "Rising"),
  PURCHASED("purchased", "Purchased"),
  MIX("mix", "Mix"),
  DISCOVERY("discovery", "Discovery"),
  CHARTS("charts", "Charts"),
  SONG("song", "Song");

  private final String value;
  private final String description;

  ContentType(String value, String description) {
    this.value = value;
    this.description = description;
  }

  /** @return the text stored with a track for this content type. */
  public String getValue() {
    return value;
  }

  /** @return the text stored with a track for this content type, as {@link #getValue()}. */
  public String getTypeString() {
    return value;
  }

  /** @return a readable description. */
  public String getDescription() {
    return description;
  }

  /** @return the content type with the given value, description or constant name, or {@link #NO_CONTENT}. */
  public static ContentType fromValue(String value) {
    if (value != null) {
      for (ContentType type : values()) {
        if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)
            || type.description.equalsIgnoreCase(value)) {
          return type;
        }
      }
    }
    return NO_CONTENT;
  }

  /** @return the content type with the given value, as {@link #fromValue(String)}. */
  public static ContentType fromString(String value) {
    return fromValue(value);
  }

  /** @return the content type named by the given source's value. */
  public static ContentType fromSource(Object source) {
    return source == null ? NO_CONTENT : fromValue(source.toString());
  }
}
