package com.solrovia.playfi.sdk.player;

/**
 * The player of a zone that plays nothing.
 */
interface IdlePlayer {
}
