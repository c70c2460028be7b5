/*
 * What a Deezer radio plays: the user's own flow, a radio of the catalogue, or an artist's radio.
 */
package com.solrovia.playfi.sdk.deezer;

public enum DeezerRadioMode {
    USER_RADIO,
    DEFAULT_RADIO,
    ARTIST_RADIO
}
