package com.solrovia.playfi.sdk.player;

/**
 * A part of the player that is set up with it.
 */
interface PlayerComponent {
}
