package com.solrovia.playfi.juke.ui.discover;

/**
 * Empty marker type.
 */
class DiscoverPlaceholder {
}
