package com.solrovia.playfi.sdk.player;

/**
 * The player of the Tidal source on a zone, as the service hands it to the player.
 */
public interface TidalHandler extends SourceHandler {
}
