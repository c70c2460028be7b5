package com.solrovia.playfi.sdk.player;

/**
 * The player of the Local Media source on a zone, as the service hands it to the player.
 */
public interface LocalMediaHandler extends SourceHandler {
}
