package com.solrovia.playfi.sdk.player;

/**
 * The common type of the listeners through which a music service takes part in playback
 * (playback, queue, repeat and source controllers).
 */
public interface BasePlayerListener {
}
