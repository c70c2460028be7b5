package com.solrovia.playfi.sdk.player;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * The base of a music service's player. The services name the same callbacks in several ways: the
 * player's listener callbacks are passed on to each name, and each name has a default, so a
 * service overrides those it takes part in.
 */
public abstract class PlayerBase {

  //region Context

  /** @return the application context of the service. */
  protected Context getContext() {
    return getAppContext();
  }

  /** @return the application context of the service, as {@link #getContext()}. */
  protected Context getAppContext() {
    return null;
  }

  //endregion

  //region Callbacks of the player, under each name that the services use

  /** A zone's stream changed or failed: passed on to each name of this callback. */
  public void onStateChanged(Zone zone, PlaybackSource source, MediaErrorCode error) {
    onPlaybackError(zone, source, error);
    onPlaybackEnded(zone, source, error);
    onError(zone, source, error);
    onMediaError(zone, source, error);
    errorOccurred(zone, source, error);
  }

  public void onPlaybackError(Zone zone, PlaybackSource source, MediaErrorCode error) {
  }

  public void onPlaybackEnded(Zone zone, PlaybackSource source, MediaErrorCode error) {
  }

  public void onError(Zone zone, PlaybackSource source, MediaErrorCode error) {
  }

  public void onMediaError(Zone zone, PlaybackSource source, MediaErrorCode error) {
  }

  public void errorOccurred(Zone zone, PlaybackSource source, MediaErrorCode error) {
  }

  /** An event of a zone: passed on to each name of this callback. */
  public void onEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
    onPlayerEvent(zone, source, event);
    onPlaybackEvent(zone, source, event);
  }

  public void onPlayerEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
  }

  public void onPlaybackEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
  }

  /** How far a zone's track has played: passed on to the service. */
  public void onProgress(Zone zone, PlaybackSource source, long position, long duration) {
    onPlaybackProgress(zone, source, position, duration);
  }

  public void onPlaybackProgress(Zone zone, PlaybackSource source, long position, long duration) {
  }

  public void onPlaybackComplete() {
  }

  /** The source that a zone plays changed: a service that follows it overrides this. */
  public void onAudioContentSourceChanged(Zone zone, PlaybackSource previousSource, PlaybackSource source) {
  }

  //endregion

  //region Next and previous, under each name that the services use

  public boolean gotoNext(PlaybackSource source, boolean manual, Zone zone) {
    return false;
  }


  public boolean goToNext(PlaybackSource source, boolean skip, Zone zone) {
    return false;
  }

  protected boolean playNext(PlaybackSource source, boolean implicitCall, Zone zone) {
    return false;
  }

  public boolean gotoPrevious(PlaybackSource source, boolean previous, Zone zone) {
    return false;
  }


  protected boolean playPrevious(PlaybackSource source, boolean ignoreErrors, Zone zone) {
    return false;
  }

  public boolean goToPrevious(PlaybackSource source, Zone zone, boolean external) {
    return false;
  }

  public boolean replayCurrent(PlaybackSource source, Zone zone, boolean ignoreErrors) {
    return false;
  }

  public boolean retryPlayback(PlaybackSource source, Zone zone, boolean forward) {
    return false;
  }

  /** @return what the source allows the player to do on the zone now. */
  public PlaybackAction getPlaybackAction(PlaybackSource source, Zone zone) {
    return PlaybackPolicy.DEFAULT;
  }

  public PlaybackAction getNextPlayerState(PlaybackSource source, boolean userInitiated, Zone zone) {
    return PlaybackPolicy.DEFAULT;
  }

  public PlaybackAction getNextAction(PlaybackSource source, boolean ignoreErrors, Zone zone) {
    return PlaybackPolicy.DEFAULT;
  }

  public PlaybackAction getSkipAction(PlaybackSource source, boolean skip, Zone zone) {
    return PlaybackPolicy.DEFAULT;
  }

  public PlaybackAction getPreviousPlayerState(PlaybackSource source, Zone zone) {
    return PlaybackPolicy.DEFAULT;
  }

  public PlaybackAction getPreviousAction(PlaybackSource source, Zone zone) {
    return PlaybackPolicy.DEFAULT;
  }

  //endregion

  //region The service's state

  /** The source that this service plays last. */
  private PlaybackSource playbackSource;

  protected void setPlaybackSource(PlaybackSource source) {
    playbackSource = source;
  }

  /** @return true if a zone plays this service's source now. */
  public boolean isPlaying() {
    final int zoneIndex = playbackSource == null ? -1 : PlayFiPlayer.getInstance().findZoneIndex(playbackSource);
    return zoneIndex >= 0
        && PlayerManager.getInstance().isPlaying(PlayFiController.getInstance().getZoneFromIndex(zoneIndex));
  }

  /**
   * Plays the source's current item on the zone again; with resume a paused item goes on where it
   * stopped.
   *
   * @return true if the zone plays the source.
   */
  public boolean playSource(PlaybackSource source, Zone zone, boolean resume) {
    setPlaybackSource(source);
    if (resume) {
      PlayerManager.getInstance().play(zone);
    } else {
      PlayFiPlayer.getInstance().playCurrent(zone);
    }
    return PlayerManager.getInstance().getPlaybackSource(zone) == source;
  }

  /**
   * The user signed in to the source: the app hears it as the player's sign-in success, which ends
   * a sign-in request of the speakers for the source.
   */
  protected void notifyLogin(PlaybackSource source) {
    final Context context = getContext();
    if (context != null) {
      final Intent intent = new Intent("com.solrovia.playfi.sdk.player.caprica_sling_login_success_notification");
      intent.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
  }

  /** @return the password that goes with the user's token for the source, or null. */
  public String getPassword(String token, PlaybackSource source) {
    return null;
  }

  /** @return the stream URL of the item with the id, or null. */
  public String resolveStreamUrl(String id, PlaybackSource source) {
    return null;
  }

  public void stopPlayback() {
  }

  public void release() {
  }

  public void resetState() {
  }

  public void toggleRepeatMode() {
  }

  public boolean isShuffleEnabled() {
    return false;
  }

  public boolean isMessagePlaying() {
    return false;
  }

  //endregion
}
