package com.solrovia.playfi.sdk.player;

/**
 * An item that a source holds for a zone while it waits to be played.
 */
interface PendingPlaceholder {
}
