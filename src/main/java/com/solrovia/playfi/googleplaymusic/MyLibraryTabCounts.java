/*
 * Supplies tab counts to SlidingTabLayout by reading the activity's tabCounts object.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.SlidingTabLayout;

class MyLibraryTabCounts implements SlidingTabLayout.TabCountProvider {
    final GooglePlayMyLibraryFragmentActivity activity;

    MyLibraryTabCounts(GooglePlayMyLibraryFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getFilteredCount (int position) {
        // The position is ignored, so every tab reports the same filtered and unfiltered counts.
        return activity.tabCounts.getFilteredCount();
    }

    @Override
    public int getUnfilteredCount (int position) {
        return activity.tabCounts.getUnfilteredCount();
    }
}
