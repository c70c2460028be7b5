package com.solrovia.playfi.sdk.player;

/**
 * The player of the Juke source on a zone, as the service hands it to the player.
 */
public interface JukeHandler extends SourceHandler {
}
