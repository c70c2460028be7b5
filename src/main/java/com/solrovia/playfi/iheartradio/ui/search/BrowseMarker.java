package com.solrovia.playfi.iheartradio.ui.search;

/**
 * Declares no members, so instances carry no state.
 */
class BrowseMarker {
    // Empty class
}
