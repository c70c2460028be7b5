package com.solrovia.playfi.sdk.player;

/**
 * The player of the Google Play source on a zone, as the service hands it to the player.
 */
public interface GooglePlayHandler extends SourceHandler {
}
