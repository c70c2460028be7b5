package com.solrovia.playfi.sdk.player;

/**
 * The player of the Pandora source on a zone, as the service hands it to the player.
 */
public interface PandoraHandler extends SourceHandler {
}
