package com.solrovia.playfi.favorites;

// Intentionally empty.
class FavoriteMenuHandlerStub {
}
