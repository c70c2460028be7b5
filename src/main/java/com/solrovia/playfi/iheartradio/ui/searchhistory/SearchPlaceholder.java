/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.solrovia.playfi.iheartradio.ui.searchhistory;

class SearchPlaceholder {
}
