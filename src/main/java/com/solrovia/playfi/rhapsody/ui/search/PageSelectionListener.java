package com.solrovia.playfi.rhapsody.ui.search;

/**
 * Told which tab of the search screens the user selected.
 */
interface PageSelectionListener {
    void onPageSelected(int position);
}
