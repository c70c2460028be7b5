package com.solrovia.playfi.sdk.player;

/**
 * The player of the Kkbox source on a zone, as the service hands it to the player.
 */
public interface KkboxHandler extends SourceHandler {
}
