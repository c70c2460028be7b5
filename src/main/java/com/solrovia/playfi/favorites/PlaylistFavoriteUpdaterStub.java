package com.solrovia.playfi.favorites;

// Intentionally empty.
class PlaylistFavoriteUpdaterStub {
}
