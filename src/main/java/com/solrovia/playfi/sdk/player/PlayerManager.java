package com.solrovia.playfi.sdk.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.solrovia.playfi.directstream.SolroviaRtpSender;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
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
    sources.addAll(com.solrovia.playfi.sdk.rhapsody.RhapsodyApi.getInstance().getSources());
    sources.addAll(com.solrovia.playfi.sdk.tidal.TidalManager.getInstance().getSources());
    sources.addAll(com.solrovia.playfi.sdk.deezer.DeezerManager.getInstance().getPlayers());
    sources.addAll(com.solrovia.playfi.sdk.juke.JukeManager.getInstance().getPlayers());
    sources.addAll(com.solrovia.playfi.sdk.kkbox.KKBoxManager.getInstance().getListeners());
    sources.addAll(com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager.getInstance().getPlayers());
    sources.addAll(com.solrovia.playfi.sdk.siriusxm.SiriusXmManager.getInstance().getPlayerSourceList());
    sources.addAll(com.solrovia.playfi.sdk.tunein.TuneInManager.getInstance().getListeners());
    sources.addAll(com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade.getInstance().getAudioSources());
    DlnaServerManager.getInstance().initialize(context);
    player.initialize(context, sources);
    // the DLNA source's handler on every player zone (3917398), which the sling dialog asks
    for (Zone zone : java.util.EnumSet.range(Zone.ZONE_0, Zone.ZONE_3)) {
      sendEvent(zone, 3917398, DlnaServerManager.getInstance().getPlayers().get(0));
    }
  }

  /** Hands the player the app's hosting of art for the speakers (local files, default art). */
  public void setPlayerStatus(PlayerStatus status) {
    player.setPlayerStatus(status);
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

  /** @return the error that the player last reported for the song's URI on the zone, NO_ERROR for none */
  public PlayerError getPlayError(String songUri, Zone zone) {
    return player.getErrorForSource(songUri, zone);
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

  public boolean isPlayingOn(Zone zone) {
    return isPlaying(zone);
  }

  public boolean isLoadingOn(Zone zone) {
    return isBuffering(zone);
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

  /** @return the audio source that the player holds for the source, or null when it holds none. */
  public AudioSource findAudioSource(PlaybackSource source) {
    return player.getAudioSource(source);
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

  /** The zone's track now belongs to the container (a local playlist) of this id. */
  public void updateCurrentGenreId(String genreId, Zone zone) {
    Song song = getCurrentSong(zone);
    if (song != null) {
      song.setGenreId(genreId);
    }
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

  /** Buffer underruns counted per zone index (the player counts them as they happen). */
  private final java.util.Map<Integer, Integer> bufferUnderruns = new java.util.concurrent.ConcurrentHashMap<>();

  void countBufferUnderrun(int zoneIndex) {
    bufferUnderruns.merge(zoneIndex, 1, Integer::sum);
  }

  /** @return how many buffer underruns the zone had. */
  public int getBufferUnderrunCount(Zone zone) {
    return zone == null ? 0 : bufferUnderruns.getOrDefault(index(zone), 0);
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

  public void removePlayerListener(PlayerListener listener, Zone zone) {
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

  /**
   * Answers a music service's question about a zone (the code tells which; args: the access key,
   * the zone). 391809: whether the zone can't seek in what it plays (the now playing screens then
   * show no seek bar, iHeartRadio's talk moves to another episode); 391806 (the key alone):
   * whether seeking is available, once the stream's time moves off the last seek.
   */
  public Object query(int code, Object... args) {
    if (code == 391806) {
      return player.mIsSeekAvailable;
    }
    if (code == 391809 && args != null && args.length > 1 && args[1] instanceof Zone) {
      final AudioSource source = player.getAudioSource((Zone) args[1]);
      return source == null || !source.isTrackSeekable();
    }
    return null;
  }

  /** The name under which the now playing screens ask {@link #invoke}. */
  public Object invokeFunction(int code, Object[] args) {
    return invoke(code, args);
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

  //region The speaker screens' questions about the zones

  private PlayFiSession notificationSession;
  private Zone notificationZone;

  /** @return the session that the playback notification shows, or null when it shows a zone. */
  public PlayFiSession getNotificationSession() {
    return notificationSession;
  }

  public void setNotificationSession(PlayFiSession session) {
    notificationSession = session;
  }

  /** @return the zone that the playback notification shows. */
  public Zone getNotificationZone() {
    return notificationZone;
  }

  /** The playback notification shows this zone (and no session any more). */
  public void setNotificationZone(Zone zone) {
    notificationZone = zone;
    notificationSession = null;
  }

  public PlaybackSource getPlaybackSourceFor(Zone zone) {
    return getPlaybackSource(zone);
  }

  public PlaybackSource getSourceForZone(Zone zone) {
    return getPlaybackSource(zone);
  }

  public PlaybackSource getSourceForDevice(Zone zone) {
    return getPlaybackSource(zone);
  }

  public PlaybackSource getZoneSource(Zone zone) {
    return getPlaybackSource(zone);
  }

  /** @return the source that the zone played before the current one, or NO_MUSIC_SOURCE. */
  public PlaybackSource getPreviousSource(Zone zone) {
    final PlaybackSource source = zone == null ? null : player.getPreviousAudioContentSource(zone);
    return source == null ? PlaybackSource.NO_MUSIC_SOURCE : source;
  }

  public PlaybackSource getLastPlaybackSource(Zone zone) {
    return getPreviousSource(zone);
  }

  public PlaybackSource getFallbackPlaybackSource(Zone zone) {
    return getPreviousSource(zone);
  }

  /** @return whether the zone plays the music stored on this phone. */
  public boolean isLocalPlayback(Zone zone) {
    return zone != null && player.isLocalPlayback(zone);
  }

  /** @return whether the zone plays music of a service (not of this phone). */
  public boolean isRemotePlayback(Zone zone) {
    return zone != null && !isLocalPlayback(zone) && getPlaybackSource(zone) != PlaybackSource.NO_MUSIC_SOURCE;
  }

  public Song getSong(Zone zone) {
    return getCurrentSong(zone);
  }

  public Song getCurrentMetadata(Zone zone) {
    return getCurrentSong(zone);
  }

  /** @return the album art of the zone's track, or null. */
  public Bitmap getArt(boolean thumbnail, Zone zone) {
    return zone == null ? null : player.getArtwork(zone);
  }

  /** @return the file of the art of the zone's track, or null when it has none. */
  public String getArtPath(Zone zone) {
    Song song = getCurrentSong(zone);
    return song != null ? song.getAlbumArtURI() : null;
  }

  public Bitmap getAlbumArt(boolean thumbnail, Zone zone) {
    return getArt(thumbnail, zone);
  }

  public Bitmap getLastArt(Zone zone) {
    return getArt(false, zone);
  }

  /** Whether the now playing screen shows the app's queued song because the player reports none. */
  private volatile boolean usingFallback;

  public void setUsingFallback(boolean usingFallback) {
    this.usingFallback = usingFallback;
  }

  public boolean isUsingFallback() {
    return usingFallback;
  }

  public boolean canSkipTracks(Zone zone) {
    return zone != null && player.isSkipForwardAllowed(zone);
  }

  public boolean isReadyToSkipTracks(Zone zone) {
    return canSkipTracks(zone);
  }

  /** @return 1 when the zone is muted, else 0 */
  public int getMute(Zone zone) {
    return PlayFiController.getInstance().isZoneMuted(zone) ? 1 : 0;
  }

  /** @return whether the zone's source has a track after / before the one that plays. */
  public boolean hasNext(Zone zone) {
    return zone != null && player.isSkipForwardAllowed(zone);
  }

  public boolean hasPrevious(Zone zone) {
    return zone != null && player.isSkipBackwardAllowed(zone);
  }

  /**
   * Answers a speaker's request to sign in to a service once the app is signed in: the service's
   * token goes to the speaker (or the app is asked for a new sign-in when the token must be renewed).
   * @param password unused: the service's token is asked from its handler
   * @return false when the service is not signed in or can't sign a speaker in
   */
  public boolean sendServiceLoginRequest(Zone zone, String username, String password, PlaybackSource source, String comboDeviceId) {
    return zone != null && source != null
        && player.tryServiceLogin(PlayFiController.getInstance().zoneToIndex(zone), username, source.getName(), comboDeviceId);
  }

  /** @return the position in the zone's play queue of the track that plays. */
  public int getQueueIndex(Zone zone) {
    return zone == null ? -1 : player.getQueueIndex(zone);
  }

  /** @return whether the source can play on the device in the zone (its service's player accepts the device). */
  public boolean isSourceSupported(PlayFiDevice2 device, PlaybackSource source, Zone zone) {
    final SourceHandler handler = zone == null ? null : player.getHandler(zone, source);
    return handler != null && handler.isDeviceSupported(device, zone);
  }

  public boolean isDeviceSupported(PlayFiDevice2 device, PlaybackSource source, Zone zone) {
    return isSourceSupported(device, source, zone);
  }

  /** @return whether the device is a compatible speaker that the source supports. */
  public boolean isDeviceCertified(PlayFiDevice2 device, PlaybackSource source, Zone zone) {
    return device != null && device.isCompatible() && isSourceSupported(device, source, zone);
  }

  /** @return whether the device can be reached now and the source supports it. */
  public boolean isDeviceAvailable(PlayFiDevice2 device, PlaybackSource source, Zone zone) {
    try {
      return device != null && PlayFiController.getInstance().isDeviceAvailable(device)
          && isSourceSupported(device, source, zone);
    } catch (PlayFiDevice2.DeviceException e) {
      return false;
    }
  }

  public void startPlayback(Zone zone) {
    player.startPlayback(zone);
  }

  public void stopZonePlayback(Zone zone) {
    stopPlayback(zone);
  }

  public void setQuality(Zone zone, QualityLevel quality) {
    player.setAudioResolution(zone, quality);
  }

  /** @return the audio quality that the zone streams at */
  public QualityLevel getQualityLevel(Zone zone) {
    return player.getQuality(zone);
  }

  /** @return whether playback pauses during a phone call */
  public boolean isPauseDuringCall() {
    return player.isPauseOnPhoneCall();
  }

  public void setPauseDuringCall(boolean pause) {
    player.setPauseOnPhoneCall(pause);
  }

  /** @return whether the screen stays on while a zone plays (stored by setKeepScreenOn) */
  public boolean isKeepScreenOn() {
    return player.context.getSharedPreferences("com.solrovia.playfi.sdk.preferences", android.content.Context.MODE_PRIVATE)
        .getBoolean("keepTheScreenOn", false);
  }

  public void setKeepScreenOn(boolean enabled) {
    player.setKeepScreenOn(enabled);
  }

  /** Stores whether other phones' sessions on the speakers are announced with a notification. */
  public void setRemoteSessionsNotification(boolean enabled) {
    player.context.getSharedPreferences("com.solrovia.playfi.sdk.preferences", android.content.Context.MODE_PRIVATE)
        .edit().putBoolean("remoteSessionsNotification", enabled).apply();
  }

  /** @return whether the zone waits for an update of what it plays. */
  public boolean isZonePending(Zone zone) {
    return zone != null && player.isUpdatePending(zone);
  }

  public boolean isZoneActive(Zone zone) {
    return zone != null && player.isActiveForDevice(zone);
  }

  /** @return whether the player was started (for any zone). */
  public boolean isStartCalled(Zone zone) {
    return player.isStarted();
  }

  public Zone getActiveZone() {
    return player.getActiveZone();
  }

  /** Asks the active zone again what it plays, so that the screens show it (after a dialog, say). */
  public void refresh() {
    final Zone zone = getActiveZone();
    if (zone != null) {
      player.refreshAsync(zone);
    }
  }

  public void addMetadataListener(MetadataListener listener, Zone zone) {
    addListener(listener, zone);
  }

  /**
   * Hands a request to the player for the zone among the arguments. A question (see
   * {@link #invoke}) is answered with {@link SuccessfulAction} when the answer is yes; any other
   * code goes to the player as {@link #sendEvent}.
   */
  public Object dispatch(int code, Object... args) {
    final Object answer = invoke(code, args);
    if (answer instanceof Boolean) {
      return (Boolean) answer ? SuccessfulAction.INSTANCE : null;
    }
    if (answer != null) {
      return answer;
    }
    sendEvent(zoneOf(args), code, args);
    return null;
  }

  /**
   * Asks the player (args: the access key, the zone, ...). 391810: restart the zone's play queue
   * (third argument: start playing), answering whether it restarted; 391802 / 391803: whether the
   * zone may skip forward / back; 391813: the next track, which the now playing screens ask for
   * when their bar is let go at the track's end with repeat one on, answering whether it played;
   * others as {@link #query}.
   */
  public Object invoke(int code, Object... args) {
    final Zone zone = zoneOf(args);
    if (code == 391810 && args != null && args.length > 2 && args[2] instanceof Boolean) {
      return player.restartPlayQueue(zone, (Boolean) args[2]);
    }
    if (code == 391802 && zone != null) {
      return player.isSkipForwardAllowed(zone);
    }
    if (code == 391803 && zone != null) {
      return player.isSkipBackwardAllowed(zone);
    }
    if (code == 391813 && zone != null) {
      return next(zone);
    }
    return query(code, args);
  }

  /** @return the player of the zone's current source, or null when nothing plays there */
  public Object getZoneSession(Zone zone) {
    return zone == null ? null : player.getCurrentPlayer(zone);
  }

  public Object request(int code, Object... args) {
    return invoke(code, args);
  }

  private static Zone zoneOf(Object[] args) {
    if (args != null) {
      for (Object arg : args) {
        if (arg instanceof Zone) {
          return (Zone) arg;
        }
      }
    }
    return null;
  }

  //endregion

  /** @return whether a speaker of the zone answers at its address. */
  public boolean isReachable(Zone zone) {
    PlayFiController controller = PlayFiController.getInstance();
    for (PlayFiDevice2 device : controller.getDevicesInZone(zone)) {
      String address = controller.getDeviceIp(device.getPrimaryDeviceId());
      if (address != null && player.isServerReachable(address)) {
        return true;
      }
    }
    return false;
  }

  /** Shows the zone's state again in the media session. */
  public void refreshZone(Zone zone) {
    player.refreshZone(zone);
  }

  private static int index(Zone zone) {
    return PlayFiController.getInstance().zoneToIndex(zone);
  }
}
