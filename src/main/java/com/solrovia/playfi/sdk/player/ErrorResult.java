package com.solrovia.playfi.sdk.player;

/**
 * The answer of a source's status check that lets the player start the source again.
 */
interface ErrorResult {
}
