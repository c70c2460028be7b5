package com.solrovia.playfi.sdk.player;

/**
 * Kind of player a stream URL needs: HLS for ".m3u8" playlists, UNKNOWN for the rest.
 */
public enum PlayerType {
  UNKNOWN,
  HLS
}
