/*
 * Names what a zone's player reports to listeners, with each constant also carrying a playback
 * action and item that only code in this package can set. Each constant is a single shared
 * instance, so a listener reads whatever action and item were last set on that event, whichever
 * zone set them.
 */
package com.solrovia.playfi.sdk.player;

/**
 * Events that a zone's player reports to its {@link PlayerListener}s.
 */
public enum PlayerEvent {
  PLAY_STARTED,
  PAUSED,
  RESUMED,
  STOPPED,
  NEXT_TRACK,
  PREVIOUS_TRACK,
  END_OF_TRACK,
  END_OF_PLAY_QUEUE,
  PLAYER_BUFFER_UNDERRUN,
  THUMBS_UP,
  THUMBS_DOWN,
  FAVORITE,
  EXTERNAL_PAUSE,
  EXTERNAL_SHUFFLE_REQUEST_START,
  EXTERNAL_SHUFFLE_REQUEST_FINISH,
  EXTERNAL_REPEAT_REQUEST_START,
  EXTERNAL_REPEAT_REQUEST_FINISH,
  EXTERNAL_NEXT_TRACK_REQUEST_START,
  EXTERNAL_NEXT_TRACK_REQUEST_FINISH_SUCCESS,
  EXTERNAL_NEXT_TRACK_REQUEST_FINISH_FAIL,
  EXTERNAL_PREVIOUS_TRACK_REQUEST_START,
  EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_SUCCESS,
  EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_FAIL,
  EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_NEXT_TRACK,
  EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_PREVIOUS_TRACK;

  /** What the source allowed when the event was sent, and the item it concerns. */
  private PlaybackAction playbackAction;
  /**
   * Typed as Object, so readers must cast it to the item type the reporting source uses.
   */
  private Object playbackItem;

  public PlaybackAction getPlaybackAction() {
    return playbackAction;
  }

  /**
   * Package-private, as is the item setter, so listeners outside the package can only read these
   * values.
   */
  void setPlaybackAction(PlaybackAction playbackAction) {
    this.playbackAction = playbackAction;
  }

  public Object getPlaybackItem() {
    return playbackItem;
  }

  void setPlaybackItem(Object playbackItem) {
    this.playbackItem = playbackItem;
  }
}
