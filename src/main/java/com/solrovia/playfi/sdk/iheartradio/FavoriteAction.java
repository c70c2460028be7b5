package com.solrovia.playfi.sdk.iheartradio;

/**
 * Favourite actions on a station or a collection item.
 */
public enum FavoriteAction {
    FAVORITE, UNFAVORITE, ADD_TO_FAVORITE, DELETE_FROM_FAVORITE
}
