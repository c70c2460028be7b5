package com.solrovia.playfi.sdk.player;

/**
 * The player of the Dlna source on a zone, as the service hands it to the player.
 */
public interface DlnaHandler extends SourceHandler {
}
