package com.solrovia.playfi.sdk.player;

/**
 * The player of the Deezer source on a zone, as the service hands it to the player.
 */
public interface DeezerHandler extends SourceHandler {
}
