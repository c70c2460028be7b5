package com.solrovia.playfi.sdk.player;

/**
 * A task of the player that runs in the background.
 */
interface Worker {

    boolean isRunning();
}
