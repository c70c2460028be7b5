package com.solrovia.playfi.sdk.player;

/**
 * The audio source of a music service that the user signs in to; the player signs the speakers
 * in to it.
 */
public interface ServiceAudioSource extends AudioSource {

  /** How the service signs in. */
  enum AuthMode {
    BASIC,
    TOKEN
  }

  boolean isLoggedIn();

  boolean isAuthReady();

  AuthMode authMode();

  /** @return true if the sign-in token must be fetched again. */
  boolean needsRefresh();

  boolean isLoginCapable();

  boolean isRetryable();
}
