package com.solrovia.playfi.sdk.player;

/**
 * The player of the Qobuz source on a zone, as the service hands it to the player.
 */
public interface QobuzHandler extends SourceHandler {
}
