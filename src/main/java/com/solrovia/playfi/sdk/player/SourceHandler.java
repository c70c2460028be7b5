package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * What the player asks of a music service's player on a zone: to load, play, pause, stop, resume
 * or restart what it plays. A service hands its handler to the player with
 * {@code PlayerManager.sendEvent(zone, code, handler)}; every request has a default, so a service
 * implements those it takes part in.
 */
public interface SourceHandler extends UrlChecker {

  /** @return true if the service can play on the zone now. */
  default boolean isReady() {
    return false;
  }

  /** Loads the source's current item on the zone; starts it when play is set. */
  default boolean load(PlaybackSource source, boolean play, Zone zone) {
    return false;
  }

  /** Plays the source's current item on the zone, from its position when seeking. */
  default boolean play(PlaybackSource source, boolean seek, Zone zone) {
    return false;
  }

  /** @return an object telling how the source stands on the zone (for example a pending item). */
  default Object checkStatus(PlaybackSource source, boolean seek, Zone zone) {
    return null;
  }

  /** @return the item that the source holds for the zone, or null. */
  default Object getAudioSource(PlaybackSource source, Zone zone) {
    return null;
  }

  default void pause() {
  }

  default void stop() {
  }

  default void stop(Zone zone) {
    stop();
  }

  /** Resumes the source on the zone after the zone reconnected. */
  default boolean resumePlayback(PlaybackSource source, boolean seek, Zone zone) {
    return false;
  }

  default boolean resumePlayback(PlaybackSource source, Zone zone) {
    return resumePlayback(source, false, zone);
  }

  /** Plays the source's queue on the zone again. */
  default boolean restartPlayQueue(PlaybackSource source, Zone zone, boolean startPlayback) {
    return false;
  }

  /** Plays the previous item of the source's queue on the zone. */
  default boolean playPrevious(Zone zone) {
    return false;
  }

  default boolean needsRestart(Zone zone) {
    return false;
  }

  default boolean prepareRestart(Zone zone) {
    return false;
  }

  default void playAutomatedTest(Zone zone) {
  }

  default boolean isDeviceSupported(PlayFiDevice2 device) {
    return true;
  }

  default boolean isDeviceSupported(PlayFiDevice2 device, Zone zone) {
    return isDeviceSupported(device);
  }

  default RepeatMode getRepeatMode() {
    return RepeatMode.REPEAT_OFF;
  }

  default void setEnabled(boolean enabled) {
  }

  /** @return the length in seconds of what the source plays on the zone. */
  default int getDuration(Zone zone) {
    return 0;
  }

  /** Releases what the service holds for the zone. */
  default void cleanUp() {
  }

  @Override
  default CheckResult checkUrl(String url, Zone zone) {
    return CheckResult.UNKNOWN;
  }

  /** @return what the source allows the player to do on the zone now. */
  default PlaybackAction getPlaybackAction(PlaybackSource source, Zone zone) {
    return PlaybackPolicy.DEFAULT;
  }

  /** @return what the source allows on the zone, asking its service when searchEnabled is set. */
  default PlaybackAction getAction(PlaybackSource source, boolean searchEnabled, Zone zone) {
    return getPlaybackAction(source, zone);
  }

  /** @return a new sign-in token of the user for the source, or null. */
  default String requestToken(String username, PlaybackSource source) {
    return null;
  }
}
