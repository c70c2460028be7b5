package com.solrovia.playfi.sdk.player;

/**
 * The player of the IHeart Radio source on a zone, as the service hands it to the player.
 */
public interface IHeartRadioHandler extends SourceHandler {
}
