package com.solrovia.playfi.sdk.player;

/**
 * The player of the External Streaming source on a zone, as the service hands it to the player.
 */
public interface ExternalStreamingHandler extends SourceHandler {
}
