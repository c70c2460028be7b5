package com.solrovia.playfi.sdk.player;

/**
 * The player of the Sound Machine Secondary source on a zone, as the service hands it to the player.
 */
public interface SoundMachineSecondaryHandler extends SourceHandler {
}
