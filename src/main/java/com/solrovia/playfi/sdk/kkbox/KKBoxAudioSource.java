/*
 * Fixed capability answers for KKBOX radio (station) playback, shared as one instance: a station
 * can be paused and skipped forward, but not seeked, shuffled or repeated.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

class KKBoxAudioSource implements ZoneState {

  /**
   * The single instance is created lazily, when getInstance first touches this holder class.
   */
  private static class InstanceHolder {
    private static final KKBoxAudioSource instance = new KKBoxAudioSource();
  }

  static synchronized KKBoxAudioSource getInstance() {
    return InstanceHolder.instance;
  }

  //region ZoneState Implementation

  @Override
  public PlaybackSource getSourceType() {
    return PlaybackSource.KKBOX_RADIO;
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
    return false;
  }

  @Override
  public boolean supportsRepeat() {
    return false;
  }

  @Override
  public boolean supportsSeek() {
    return false;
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
              "Unsupported session [" + sessionType + "] for KKBox radio Previous Track"));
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
              "Unexpected session [" + sessionType + "] for KKBox radio Previous Track"));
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
              "Unsupported session [" + sessionType + "] for KKBox radio Next Track"));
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
              "Unexpected session [" + sessionType + "] for KKBox radio Next Track"));
          break;

        default:
      }
    }
    return true;
  }
  //endregion ZoneState Implementation
}
