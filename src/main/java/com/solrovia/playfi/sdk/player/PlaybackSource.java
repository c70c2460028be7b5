package com.solrovia.playfi.sdk.player;

/**
 * The music sources that a zone can play. Each source has a numeric id (sent to the speakers and
 * stored in presets) and a name.
 * <p>
 * The player switches on the ordinals of some of these constants, so new constants go at the end.
 */
public enum PlaybackSource {
  LOCAL_MEDIA(0, "Local", "Music on this device"),
  NO_MUSIC_SOURCE(1, "None", "No music source"),
  DLNA_MEDIA(2, "DLNA", "DLNA media server"),
  DROPBOX_MEDIA(3, "Dropbox", "Dropbox"),
  PANDORA_MEDIA(4, "Pandora", "Pandora"),
  EXTERNAL_STREAMING_MEDIA(5, "External", "External streaming"),
  VTUNER_RADIO(6, "vTuner", "vTuner radio"),
  VTUNER_PODCAST(7, "vTunerPodcast", "vTuner podcast"),
  RHAPSODY_TRACK(8, "Rhapsody", "Rhapsody track"),
  RHAPSODY_RADIO(9, "RhapsodyRadio", "Rhapsody radio"),
  VTUNER_AUTOMATED_TEST(10, "vTunerTest", "vTuner automated test"),
  TUNEIN_STATION(11, "TuneIn", "TuneIn station"),
  TUNEIN_PODCAST(12, "TuneInPodcast", "TuneIn podcast"),
  SIRIUSXM_RADIO(13, "SiriusXM", "SiriusXM radio"),
  SIRIUSXM_EPISODE(14, "SiriusXMEpisode", "SiriusXM episode"),
  GOOGLE_PLAY_MEDIA(15, "GooglePlay", "Google Play music"),
  SPOTIFY_MEDIA(16, "Spotify", "Spotify"),
  TIDAL_MEDIA(17, "Tidal", "Tidal"),
  IHEARTRADIO_LIVE_RADIO(18, "iHeartRadioLive", "iHeartRadio live radio"),
  IHEARTRADIO_CUSTOM_RADIO(19, "iHeartRadioCustom", "iHeartRadio custom radio"),
  IHEARTRADIO_CUSTOM_TALK(20, "iHeartRadioTalk", "iHeartRadio custom talk"),
  IHEARTRADIO_PLAYLIST(21, "iHeartRadioPlaylist", "iHeartRadio playlist"),
  AMAZON_TRACK(22, "Amazon", "Amazon Music track"),
  AMAZON_RADIO(23, "AmazonRadio", "Amazon Music radio"),
  SOUNDMACHINE_MEDIA(24, "SoundMachine", "SoundMachine"),
  QOBUZ_TRACK(25, "Qobuz", "Qobuz"),
  RADIODOTCOM_STATION(26, "RadioDotCom", "Radio.com station"),
  KKBOX_TRACK(27, "KKBOX", "KKBOX track"),
  KKBOX_RADIO(28, "KKBOXRadio", "KKBOX radio"),
  DEEZER_TRACK(29, "Deezer", "Deezer track"),
  DEEZER_ARTIST(30, "DeezerArtist", "Deezer artist"),
  DEEZER_RADIO(31, "DeezerRadio", "Deezer radio"),
  JUKE_TRACK(32, "Juke", "Juke track"),
  JUKE_RADIO(33, "JukeRadio", "Juke radio"),
  QQMUSIC_MEDIA(34, "QQMusic", "QQ Music"),
  RADIODOTCOM_PODCAST(35, "RadioDotComPodcast", "Radio.com podcast");

  private final int id;
  private final String sourceName;
  private final String description;

  PlaybackSource(int id, String sourceName, String description) {
    this.id = id;
    this.sourceName = sourceName;
    this.description = description;
  }

  /** @return the numeric id of this source. */
  public int getId() {
    return id;
  }

  /** @return the numeric id of this source, as {@link #getId()}. */
  public int getValue() {
    return id;
  }

  /** @return the numeric id of this source, as {@link #getId()}. */
  public int getCode() {
    return id;
  }

  /** @return the name of this source. */
  public String getName() {
    return sourceName;
  }

  /** @return the name under which the source's plays are reported. */
  public String getServiceContentType() {
    return sourceName;
  }

  /** @return a readable description of this source. */
  public String getDescription() {
    return description;
  }

  /** @return the source with the given id, or null. */
  public static PlaybackSource fromId(int id) {
    for (PlaybackSource source : values()) {
      if (source.id == id) {
        return source;
      }
    }
    return null;
  }

  /** @return the source with the given id, name or constant name, as {@link #fromString(String)}. */
  public static PlaybackSource fromId(String id) {
    return fromString(id);
  }

  /** @return the source with the given id, or null. */
  public static PlaybackSource fromValue(int id) {
    return fromId(id);
  }

  /** @return the source with the given id, or null. */
  public static PlaybackSource fromCode(int id) {
    return fromId(id);
  }

  /** @return the source with the given id, name or constant name (a number is read as an id), or null. */
  public static PlaybackSource fromValue(String value) {
    return fromString(value);
  }

  /** @return the source with the given name or constant name, ignoring case, or null. */
  public static PlaybackSource fromName(String name) {
    return fromString(name);
  }

  /** @return the source with the given id, name or constant name (a number is read as an id), or null. */
  public static PlaybackSource fromString(String value) {
    if (value == null) {
      return null;
    }
    final String text = value.trim();
    for (PlaybackSource source : values()) {
      if (source.name().equalsIgnoreCase(text) || source.sourceName.equalsIgnoreCase(text)) {
        return source;
      }
    }
    try {
      return fromId(Integer.parseInt(text));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** @return the source with the given description, ignoring case, or null. */
  public static PlaybackSource fromDescription(String description) {
    for (PlaybackSource source : values()) {
      if (source.description.equalsIgnoreCase(description)) {
        return source;
      }
    }
    return fromString(description);
  }
}
