/*
 * Which of the user's favourites are listed.
 */
package com.solrovia.playfi.sdk.tidal;

public enum TidalFilter {
    ALL
}
