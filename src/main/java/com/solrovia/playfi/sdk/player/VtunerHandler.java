package com.solrovia.playfi.sdk.player;

/**
 * The player of the Vtuner source on a zone, as the service hands it to the player.
 */
public interface VtunerHandler extends SourceHandler {
}
