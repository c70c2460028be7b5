package com.solrovia.playfi.sdk.player;

/**
 * The player of the Rhapsody source on a zone, as the service hands it to the player.
 */
public interface RhapsodyHandler extends SourceHandler {
}
