package com.solrovia.playfi.sdk.player;

/**
 * The player of the Tune In source on a zone, as the service hands it to the player.
 */
public interface TuneInHandler extends SourceHandler {
}
