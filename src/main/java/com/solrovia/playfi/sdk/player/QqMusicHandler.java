package com.solrovia.playfi.sdk.player;

/**
 * The player of the Qq Music source on a zone, as the service hands it to the player.
 */
public interface QqMusicHandler extends SourceHandler {
}
