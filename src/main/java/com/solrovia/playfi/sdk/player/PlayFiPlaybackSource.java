package com.solrovia.playfi.sdk.player;

/**
 * An audio source that the player can set to repeat.
 */
public interface PlayFiPlaybackSource extends AudioSource {

  boolean isRepeatSupported();

  boolean isShuffleSupported();
}
