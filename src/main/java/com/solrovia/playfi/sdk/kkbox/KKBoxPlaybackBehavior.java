/*
 * Fixed capability answers for KKBox track playback, shared as one instance. The source type is
 * always KKBOX_TRACK and the behavior type is BASIC. Video is unsupported, while metadata,
 * shuffle, repeat, seek, pause and skip are all reported as supported. The previous and next track
 * handlers only log an exception for session types that should not reach KKBox, and they always
 * return true. KKBoxManager adds this instance to its listener list.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * Resource class containing hard-coded details about how KKBox adapters
 * expect playback to work.
 *
 * Example: <code>supportsVideo()</code>
 */
class KKBoxPlaybackBehavior implements ZoneState {

  /**
   * The single instance is created lazily, when getInstance first touches this holder class.
   */
  private static class InstanceHolder {
    private static final KKBoxPlaybackBehavior instance = new KKBoxPlaybackBehavior();
  }

  static synchronized KKBoxPlaybackBehavior getInstance() {
    return InstanceHolder.instance;
  }

  //region ZoneState Implementation

  @Override
  public PlaybackSource getSourceType() {
    return PlaybackSource.KKBOX_TRACK;
  }

  @Override
  public BehaviorType getBehaviorType() {
    return BehaviorType.BASIC;
  }

  @Override
  public boolean supportsVideo() {
    return false;
  }

  @Override
  public boolean supportsMetadata() {
    return true;
  }

  @Override
  public boolean supportsShuffle() {
    return true;
  }

  @Override
  public boolean supportsRepeat() {
    return true;
  }

  @Override
  public boolean supportsSeek() {
    return true;
  }

  @Override
  public boolean supportsPause() {
    return true;
  }

  @Override
  public boolean supportsSkip() {
    return true;
  }

  @Override
  public boolean onPreviousTrack(final PlaySessionType sessionType) {
    // A null sessionType skips the switch, because switching on a null enum throws
    // NullPointerException.
    if (sessionType != null) {
      switch (sessionType) {
        case PLAYFI_ALEXA_3PDA_SESSION:
        case PLAYFI_ALEXA_AVS_SESSION:
          // Alexa sessions are reported as unsupported; the exception is only logged
          KKBoxLog.logException(new UnsupportedOperationException(
              "Unsupported session [" + sessionType + "] for KKBox Previous Track"));
          break;

        // These session types get an IllegalStateException with an "Unexpected session" message,
        // which keeps them apart from the unsupported types above.
        case PLAYFI_SPOTIFY_SESSION:
        case PLAYFI_DIRECT_STREAM_SESSION:
        case PLAYFI_REDISTRIBUTION_SESSION:
        case PLAYFI_TV_MULTIROOM_SESSION:
        case PLAYFI_WINDOWS_VIDEO_SESSION:
        case PLAYFI_EXTERNAL_SOURCE_SESSION:
        case PLAYFI_QPLAY_DMR_SESSION:
        case PLAYFI_DMR_SESSION:
        case PLAYFI_AIRPLAY2_SESSION:
        case PLAYFI_GOOGLE_CAST_SESSION:
          KKBoxLog.logException(new IllegalStateException(
              "Unexpected session [" + sessionType + "] for KKBox Previous Track"));
          break;

        // Session types not listed in either group end here and are not logged.
        default:
      }
    }
    // True is returned for every input, null included, so the logging above never changes the
    // outcome.
    return true;
  }

  @Override
  public boolean onNextTrack(final PlaySessionType sessionType) {
    // Uses the same classification as onPreviousTrack, with "Next Track" in the messages. When
    // session types change, update both switches together.
    if (sessionType != null) {
      switch (sessionType) {
        case PLAYFI_ALEXA_3PDA_SESSION:
        case PLAYFI_ALEXA_AVS_SESSION:
          // Alexa sessions are reported as unsupported; the exception is only logged
          KKBoxLog.logException(new UnsupportedOperationException(
              "Unsupported session [" + sessionType + "] for KKBox Next Track"));
          break;

        case PLAYFI_SPOTIFY_SESSION:
        case PLAYFI_DIRECT_STREAM_SESSION:
        case PLAYFI_REDISTRIBUTION_SESSION:
        case PLAYFI_TV_MULTIROOM_SESSION:
        case PLAYFI_WINDOWS_VIDEO_SESSION:
        case PLAYFI_EXTERNAL_SOURCE_SESSION:
        case PLAYFI_QPLAY_DMR_SESSION:
        case PLAYFI_DMR_SESSION:
        case PLAYFI_AIRPLAY2_SESSION:
        case PLAYFI_GOOGLE_CAST_SESSION:
          KKBoxLog.logException(new IllegalStateException(
              "Unexpected session [" + sessionType + "] for KKBox Next Track"));
          break;

        default:
      }
    }
    return true;
  }
  //endregion ZoneState Implementation
}
