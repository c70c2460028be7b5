/*
 * Gives the sliding tab layout its colors from the search activity's color scheme: the primary
 * color for the selection indicator and the secondary color for dividers, the same for every tab.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.SlidingTabLayout;

/**
 * Supplies the tab colors of the search screen.
 */
class TabColorizer implements SlidingTabLayout.TabColorProvider {
    private final GooglePlayMusicSearchFragmentActivity activity;

    /**
     * Creates the colorizer.
     *
     * @param the_activity The current GooglePlayMusicSearchFragmentActivity.
     */
    TabColorizer(GooglePlayMusicSearchFragmentActivity the_activity) {
        activity = the_activity;
    }

    @Override
    public int getIndicatorColor(int position) {
        // The position is ignored, and the scheme is read on each call rather than stored.
        return activity.colorScheme.getPrimaryColor();
    }

    @Override
    public int getDividerColor(int position) {
        return activity.colorScheme.getSecondaryColor();
    }
}
