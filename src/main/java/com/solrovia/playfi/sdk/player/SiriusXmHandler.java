package com.solrovia.playfi.sdk.player;

/**
 * The player of the Sirius Xm source on a zone, as the service hands it to the player.
 */
public interface SiriusXmHandler extends SourceHandler {
}
