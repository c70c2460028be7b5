/*
 * Folds many alias capability methods, each defaulting to false or null, into the AudioSource
 * answers the player reads: a capability counts as present when any one alias reports it. An
 * implementation overrides just the names it uses and leaves the rest at their defaults. getSource
 * takes the first non-null of five source aliases in a fixed order, and the mode getters return
 * Object with null as the default.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlaySessionType;

/**
 * The capabilities of a music source, as the music services write them. The services name the
 * same capability in several ways; each name is here with a default, and the {@link AudioSource}
 * methods that the player calls read them all.
 */
public interface ZoneState extends AudioSource {

  /** How a source is controlled. */
  enum Mode {
    /**
     * Neither enum is the declared return type of the mode getters below, which are typed Object.
     */
    NONE,
    BASIC
  }

  /** How a source behaves when it plays. */
  enum BehaviorType {
    NONE,
    BASIC
  }

  //region The source

  default PlaybackSource getSourceType() {
    // getSource consults this alias and the next four in declaration order.
    return null;
  }

  default PlaybackSource getMediaType() {
    return null;
  }

  default PlaybackSource getPlaybackSource() {
    return null;
  }

  default PlaybackSource getTrackType() {
    return null;
  }

  default PlaybackSource getRadioType() {
    return null;
  }

  /** @return the first source that the implementation names. */
  @Override
  default PlaybackSource getSource() {
    // Order settles conflicts: if getMediaType returns A and getRadioType returns B, the loop
    // returns A because getMediaType comes first.
    final PlaybackSource[] names = {getSourceType(), getMediaType(), getPlaybackSource(), getTrackType(), getRadioType()};
    for (PlaybackSource source : names) {
      if (source != null) {
        return source;
      }
    }
    // Null when the implementation names no source at all.
    return null;
  }

  //endregion

  //region Play and pause

  default boolean supportsPause() {
    return false;
  }

  default boolean isPausable() {
    return false;
  }

  default boolean isPauseSupported() {
    return false;
  }

  default boolean supportsPlayback() {
    return false;
  }

  default boolean supportsPlaybackControl() {
    return false;
  }

  @Override
  default boolean supportsPlayPause() {
    // Overriding one alias to false cannot turn play/pause off while another returns true; with
    // every default in place the result is false.
    return supportsPause() || isPausable() || isPauseSupported() || supportsPlayback() || supportsPlaybackControl();
  }

  //endregion

  //region Previous and next

  default boolean isPreviousSupported(PlaySessionType sessionType) {
    return false;
  }

  default boolean validatePreviousRadio(PlaySessionType sessionType) {
    return false;
  }

  default boolean allowPrevious(PlaySessionType sessionType) {
    return false;
  }

  default boolean supportsPreviousRadio(PlaySessionType sessionType) {
    return false;
  }

  default boolean skipToPrevious(PlaySessionType sessionType) {
    return false;
  }

  default boolean onPreviousTrack(PlaySessionType sessionType) {
    return false;
  }

  default boolean isPreviousTrackSupported(PlaySessionType sessionType) {
    return false;
  }

  default boolean handlePrevious(PlaySessionType sessionType) {
    return false;
  }

  default boolean canGoPrevious(PlaySessionType sessionType) {
    return false;
  }

  /**
   * The one inverted alias: its default true means blocked, and supportsPrevious uses its
   * negation, so this default adds nothing.
   */
  default boolean isSkipPreviousBlocked(PlaySessionType sessionType) {
    return true;
  }

  default boolean supportsPreviousTrack() {
    return false;
  }

  default boolean supportsSkipBack() {
    return false;
  }

  @Override
  default boolean supportsPrevious(PlaySessionType type) {
    // Any of the twelve terms makes previous available; the last two take no session type, so
    // overriding either enables previous for every type. Overriding only isSkipPreviousBlocked to
    // return false also enables it.
    return isPreviousSupported(type) || validatePreviousRadio(type) || allowPrevious(type)
        || supportsPreviousRadio(type) || skipToPrevious(type) || onPreviousTrack(type)
        || isPreviousTrackSupported(type) || handlePrevious(type) || canGoPrevious(type)
        || !isSkipPreviousBlocked(type) || supportsPreviousTrack() || supportsSkipBack();
  }

  default boolean isNextSupported(PlaySessionType sessionType) {
    return false;
  }

  default boolean validateNextRadio(PlaySessionType sessionType) {
    return false;
  }

  default boolean allowNext(PlaySessionType sessionType) {
    return false;
  }

  default boolean supportsNextRadio(PlaySessionType sessionType) {
    return false;
  }

  default boolean skipToNext(PlaySessionType sessionType) {
    return false;
  }

  default boolean onNextTrack(PlaySessionType sessionType) {
    return false;
  }

  default boolean isNextTrackSupported(PlaySessionType sessionType) {
    return false;
  }

  default boolean handleNext(PlaySessionType sessionType) {
    return false;
  }

  default boolean canGoNext(PlaySessionType sessionType) {
    return false;
  }

  /**
   * Mirrors isSkipPreviousBlocked: true by default, negated in supportsNext.
   */
  default boolean isSkipNextBlocked(PlaySessionType sessionType) {
    return true;
  }

  default boolean supportsSkip() {
    return false;
  }

  default boolean supportsSkipForward() {
    return false;
  }

  @Override
  default boolean supportsNext(PlaySessionType type) {
    // Same rule as supportsPrevious: one true term among the twelve is enough, and supportsSkip or
    // supportsSkipForward apply to every session type.
    return isNextSupported(type) || validateNextRadio(type) || allowNext(type)
        || supportsNextRadio(type) || skipToNext(type) || onNextTrack(type)
        || isNextTrackSupported(type) || handleNext(type) || canGoNext(type)
        || !isSkipNextBlocked(type) || supportsSkip() || supportsSkipForward();
  }

  //endregion

  //region Other controls

  default boolean supportsShuffle() {
    return false;
  }

  default boolean isShuffleable() {
    return false;
  }

  default boolean isShuffleSupported() {
    return false;
  }

  default boolean supportsRepeat() {
    return false;
  }

  default boolean isRepeatable() {
    return false;
  }

  default boolean isRepeatSupported() {
    return false;
  }

  default boolean supportsSeek() {
    return false;
  }

  default boolean isSeekable() {
    return false;
  }

  default boolean isSeekSupported() {
    return false;
  }

  /**
   * Not one of the three seek aliases that canSeek combines, so overriding it alone leaves canSeek
   * false.
   */
  default boolean supportsRewind() {
    return false;
  }

  @Override
  default boolean canSeek() {
    // Only three aliases count here; with all defaults the result is false.
    return supportsSeek() || isSeekable() || isSeekSupported();
  }

  /**
   * From here to isAvailable, no default method in this interface reads these aliases; each
   * answers only for itself.
   */
  default boolean supportsQueue() {
    return false;
  }

  default boolean isQueueable() {
    return false;
  }

  default boolean supportsStop() {
    return false;
  }

  default boolean isStoppable() {
    return false;
  }

  default boolean isStopSupported() {
    return false;
  }

  default boolean supportsVolume() {
    return false;
  }

  default boolean isVolumeSupported() {
    return false;
  }

  default boolean supportsResume() {
    return false;
  }

  default boolean isResumeSupported() {
    return false;
  }

  default boolean supportsFavorites() {
    return false;
  }

  default boolean supportsThumbs() {
    return false;
  }

  default boolean isRatingSupported() {
    return false;
  }

  default boolean supportsMetadata() {
    return false;
  }

  default boolean isMetadataSupported() {
    return false;
  }

  default boolean supportsPosition() {
    return false;
  }

  default boolean supportsRecord() {
    return false;
  }

  default boolean supportsVideo() {
    return false;
  }

  default boolean supportsPlaylist() {
    return false;
  }

  default boolean isGroupingSupported() {
    return false;
  }

  default boolean isLive() {
    return false;
  }

  default boolean isAvailable() {
    return false;
  }

  //endregion

  //region Modes (each service names its own enum)

  default Object getMode() {
    // A caller gets a plain Object, so it has to test the type before treating it as an enum; null
    // means none was given.
    return null;
  }

  default Object getBehaviorType() {
    return null;
  }

  default Object getAccessLevel() {
    return null;
  }

  default Object getControlLevel() {
    return null;
  }

  default Object getSupportLevel() {
    return null;
  }

  default Object getPlaybackState() {
    return null;
  }

  default Object getPlaybackMode() {
    return null;
  }

  default Object getPlaybackType() {
    return null;
  }

  //endregion
}
