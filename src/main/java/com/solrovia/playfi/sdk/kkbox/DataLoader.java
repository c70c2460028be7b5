/*
 * Loads KKBOX content for the player in the background.
 */
package com.solrovia.playfi.sdk.kkbox;

interface DataLoader {
}
