package com.solrovia.playfi.sdk.player;

import android.content.Context;

import com.solrovia.playfi.directstream.SolroviaRtpSender;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The public face of the player: plays tracks, lists and stations of the music services on a
 * zone, controls them (pause, resume, skip, seek) and tells listeners what plays. Every call goes
 * to the one {@link PlayFiPlayer}.
 */
public class PlayerManager {

  private static class InstanceHolder {
    private static final PlayerManager instance = new PlayerManager();
  }

  public static PlayerManager getInstance() {
    return InstanceHolder.instance;
  }

  private final PlayFiPlayer player = PlayFiPlayer.getInstance();

  private PlayerManager() {
  }

  //region Setup

  /**
   * Starts the player with the audio sources of the music services that this SDK holds.
   *
   * @param context The application context.
   */
  public void initialize(Context context) {
    final List<AudioSource> sources = new ArrayList<>();
    sources.addAll(DlnaServerManager.getInstance().getPlayers());
    sources.addAll(DropboxManager.getInstance().getSources());
    DlnaServerManager.getInstance().initialize(context);
    player.initialize(context, sources);
  }

  /** Stops the player's work in the background (the streaming service ended). */
  public void release() {
    player.shutdown();
  }

  //endregion

  //region Playing

  /**
   * Plays a stream on a zone and shows its metadata.
   *
   * @return NO_ERROR when the zone plays it.
   */
  public PlayerError play(String uri, String containerName, String containerId, String userName, String songName,
      String artistName, String albumName, String albumArtUri, PlaybackSource source, ContentType contentType, Zone zone) {
    return player.startWithMetadata(uri, containerName, containerId, userName, songName, artistName, albumName,
        albumArtUri, source, contentType == null ? null : contentType.getValue(), null, zone);
  }

  /** Plays a stream on a zone, with extra data kept with the track. */
  public PlayerError play(String uri, String containerName, String containerId, String userName, String songName,
      String artistName, String albumName, String albumArtUri, PlaybackSource source, String extra, Zone zone) {
    return player.startWithMetadata(uri, containerName, containerId, userName, songName, artistName, albumName,
        albumArtUri, source, null, extra, zone);
  }

  /** Plays a stream on a zone. */
  public PlayerError play(String uri, String containerName, String containerId, String userName, String songName,
      String artistName, String albumName, String albumArtUri, PlaybackSource source, Zone zone) {
    return play(uri, containerName, containerId, userName, songName, artistName, albumName, albumArtUri, source,
        (String) null, zone);
  }

  /** Plays a song of this device on a zone. */
  public PlayerError play(Song song, Zone zone) {
    return player.startPlayback(song, zone, PlaybackSource.LOCAL_MEDIA);
  }

  /** Plays what the zone played last again, or resumes it when paused. */
  public void play(Zone zone) {
    if (isPaused(zone)) {
      resume(zone);
    } else {
      player.playCurrent(zone);
    }
  }

  /** @return true if the zone was playing and is paused now. */
  public boolean pause(Zone zone) {
    if (!isPlaying(zone)) {
      return false;
    }
    player.pause(index(zone));
    return true;
  }

  public void resume(Zone zone) {
    player.resume(index(zone));
  }

  /** Stops what the zone plays. */
  public void stopPlayback(Zone zone) {
    player.stopSource(zone, false);
  }

  /** Stops what the zone plays, as {@link #stopPlayback(Zone)}. */
  public void stop(Zone zone) {
    stopPlayback(zone);
  }

  /**
   * Hands the user's sign-in of a music service to the zone's speakers, so that they can play the
   * service themselves.
   */
  public void setCredentials(Zone zone, String userName, String password, PlaybackSource source) {
    setCredentials(zone, userName, password, source, "");
  }

  /** Hands a sign-in to the zone's speakers, with the service's extra account data. */
  public void setCredentials(Zone zone, String userName, String password, PlaybackSource source, String extra) {
    player.sendSdkEvent(zone, userName, password, source, extra, true);
  }

  /**
   * Sets what the zone shows for the source's item; the services pass no item (nulls) when their
   * playback ended, which clears it. Nothing changes when the zone plays another source.
   */
  public void updateMetadata(String songName, String artistName, String albumName, String albumArtUri,
      String containerName, PlaybackSource source, Zone zone) {
    if (zone != null && source == player.getSourceType(zone)) {
      player.resetMetadata(zone);
    }
  }

  /** Sets the repeat mode of the zone that plays the source. */
  public void setRepeatMode(PlaybackSource source, RepeatMode mode) {
    player.setSourceRepeatMode(source, mode);
  }

  /** Turns shuffle on or off on the zone that plays the source. */
  public void setShuffle(PlaybackSource source, boolean enabled) {
    final int zoneIndex = player.findZoneIndex(source);
    if (zoneIndex >= 0) {
      player.setShuffleMode(enabled, PlayFiController.getInstance().getZoneFromIndex(zoneIndex));
    }
  }

  /**
   * Sends audio made on this device straight to a speaker.
   *
   * @param sent Set to the number of samples sent.
   */
  public PlayerError playDirectStream(short[] samples, SolroviaRtpSender sender, AtomicLong sent) {
    return player.sendRtpAudio(samples, sender, sent);
  }

  /** Skips to the next track of what the zone plays. */
  public boolean next(Zone zone) {
    return player.goToNextTrack(true, zone, true, false, false);
  }

  /** Goes back to the previous track of what the zone plays. */
  public boolean previous(Zone zone) {
    return player.skipToPrevious(zone, false);
  }

  /**
   * Moves playback on the zone to a time.
   *
   * @param seconds The time from the start of the track.
   */
  public boolean seekTo(int seconds, Zone zone) {
    return player.seekTo2(seconds, zone, true);
  }

  //endregion

  //region What plays

  public boolean isPlaying(Zone zone) {
    return zone != null && player.isPairedStreaming(zone);
  }

  public boolean isPaused(Zone zone) {
    return zone != null && player.isPairedPaused(zone);
  }

  public boolean isStopped(Zone zone) {
    return !isPlaying(zone) && !isPaused(zone);
  }

  /** @return true if the zone can take a play request. */
  public boolean isReady(Zone zone) {
    return zone != null && player.isPlaybackReady(zone);
  }

  public boolean isBuffering(Zone zone) {
    return zone != null && player.isStreamingActive(zone) && !isPlaying(zone) && !isPaused(zone);
  }

  /** @return the source that the zone plays, or NO_MUSIC_SOURCE. */
  public PlaybackSource getPlaybackSource(Zone zone) {
    final PlaybackSource source = zone == null ? null : player.getSourceType(zone);
    return source == null ? PlaybackSource.NO_MUSIC_SOURCE : source;
  }

  /** @return the source that the zone plays, as {@link #getPlaybackSource(Zone)}. */
  public PlaybackSource getSource(Zone zone) {
    return getPlaybackSource(zone);
  }

  /** @return the source that the zone plays, as {@link #getPlaybackSource(Zone)}. */
  public PlaybackSource getPlayingSource(Zone zone) {
    return getPlaybackSource(zone);
  }

  /** @return the source that the zone plays, as {@link #getPlaybackSource(Zone)}. */
  public PlaybackSource getCurrentSource(Zone zone) {
    return getPlaybackSource(zone);
  }

  /** @return the source that the zone plays, as {@link #getPlaybackSource(Zone)}. */
  public PlaybackSource getAudioContentSource(Zone zone) {
    return getPlaybackSource(zone);
  }

  /** @return the source that the zone plays, as {@link #getPlaybackSource(Zone)}. */
  public PlaybackSource getAudioSource(Zone zone) {
    return getPlaybackSource(zone);
  }

  public boolean isZonePlaying(Zone zone) {
    return isPlaying(zone);
  }

  public boolean isZonePaused(Zone zone) {
    return isPaused(zone);
  }

  /** @return the track that the zone plays, or null. */
  public Song getCurrentSong(Zone zone) {
    return zone == null ? null : player.getCurrentSong(zone);
  }

  /** @return the seconds played of the zone's track. */
  public int getPosition(Zone zone) {
    return zone == null ? 0 : player.getPositionSeconds(zone);
  }

  /** @return the seconds played of the zone's track, as {@link #getPosition(Zone)}. */
  public int getCurrentPosition(Zone zone) {
    return getPosition(zone);
  }

  /** @return the seconds played of the zone's track, as {@link #getPosition(Zone)}. */
  public int getElapsedTime(Zone zone) {
    return getPosition(zone);
  }

  /** @return the length of the zone's track in seconds. */
  public int getDuration(Zone zone) {
    return zone == null ? 0 : player.getDurationSeconds(zone);
  }

  //endregion

  //region Listeners

  public void addListener(PlayerListener listener, Zone zone) {
    player.addPlaylistListener(listener, zone);
  }

  public void addListener(MetadataListener listener, Zone zone) {
    player.addMetadataListener(listener, zone);
  }

  public void addListener(PlayerStateListener listener, Zone zone) {
    player.addStateListener(listener, zone);
  }

  public void addListener(ErrorListener listener, Zone zone) {
    player.addErrorListener(listener, zone);
  }

  public void addListener(PlayerCallback callback) {
    player.addListener(callback);
  }

  public void addPlayerListener(PlayerListener listener, Zone zone) {
    addListener(listener, zone);
  }

  public void registerPlayerListener(PlayerListener listener, Zone zone) {
    addListener(listener, zone);
  }

  public void registerListener(PlayerListener listener, Zone zone) {
    addListener(listener, zone);
  }

  public void registerListener(PlayerStateListener listener, Zone zone) {
    addListener(listener, zone);
  }

  public void addStateListener(PlayerStateListener listener, Zone zone) {
    addListener(listener, zone);
  }

  public void registerMetadataListener(MetadataListener listener, Zone zone) {
    addListener(listener, zone);
  }

  public void registerErrorListener(ErrorListener listener, Zone zone) {
    addListener(listener, zone);
  }

  public void removeListener(PlayerListener listener, Zone zone) {
    player.removePlaylistListener(listener, zone);
  }

  public void removeListener(MetadataListener listener, Zone zone) {
    player.removeMetadataListener(listener, zone);
  }

  public void removeListener(PlayerStateListener listener, Zone zone) {
    player.removeListener(listener, zone);
  }

  public void removeListener(ErrorListener listener, Zone zone) {
    player.removeErrorListener(listener, zone);
  }

  public void removeListener(PlayerCallback callback) {
    player.removeListener(callback);
  }

  public void unregisterListener(PlayerListener listener, Zone zone) {
    removeListener(listener, zone);
  }

  public void unregisterListener(PlayerStateListener listener, Zone zone) {
    removeListener(listener, zone);
  }

  public void unregisterPlayerListener(PlayerListener listener, Zone zone) {
    removeListener(listener, zone);
  }

  //endregion

  //region Registration

  /**
   * Hands the player a request of a music service for a zone, such as the service's handler to
   * register (the code tells which) or a request to stop the other sources.
   */
  public void sendEvent(Zone zone, int code, Object... args) {
    player.handleCommand(zone, code, args);
  }

  //endregion

  //region Validation hooks of the service players' queues

  /** A track of a queue is about to be checked on the zone: the zone shows that it loads. */
  public void handleValidationStart(Zone zone) {
    player.setTransitioning(true, zone);
  }

  /** A track of a queue started on the zone. */
  public void handleValidationFinish(Zone zone) {
    player.setTransitioning(false, zone);
  }

  /** A track of a queue could not play on the zone. */
  public void handleValidationError(Zone zone) {
    player.setTransitioning(false, zone);
  }

  /** @return true if the zone's track has a format the speakers play. */
  public boolean isFormatValid(Zone zone) {
    return player.getPlayingSession(zone) != InputFormat.INPUT_FORMAT_NOT_SUPPORTED;
  }

  //endregion

  private static int index(Zone zone) {
    return PlayFiController.getInstance().zoneToIndex(zone);
  }
}
