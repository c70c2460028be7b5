package com.solrovia.playfi.sdk.player;

/**
 * The player of the Amazon source on a zone, as the service hands it to the player.
 */
public interface AmazonHandler extends SourceHandler {
}
