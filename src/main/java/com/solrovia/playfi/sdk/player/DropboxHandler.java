package com.solrovia.playfi.sdk.player;

/**
 * The player of the Dropbox source on a zone, as the service hands it to the player.
 */
public interface DropboxHandler extends SourceHandler {
}
