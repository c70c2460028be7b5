/*
 * Package-private callback that lets a fragment be told to reload its content;
 * SearchHistoryFragment2 answers it by calling reloadData.
 */
package com.solrovia.playfi.rhapsody.ui.search;

/**
 * Refreshable is for allowing a {@link Fragment} to be refreshable
 */

interface Refreshable {
    void refresh();
}
