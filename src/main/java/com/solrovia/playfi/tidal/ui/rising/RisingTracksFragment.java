/*
 * Shows the What's New track list but requests tracks in RISING sort order. It also reports
 * through its own fail and success action strings and its own log tag.
 */
package com.solrovia.playfi.tidal.ui.rising;

import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.tidal.ui.whatsnew.TidalWhatsNewTracksFragment;

public class RisingTracksFragment extends TidalWhatsNewTracksFragment {

    @Override
    protected ContentSort getSourceType() {
        return ContentSort.RISING;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.rising_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.rising_tracks_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalRisingTracksFragment";
    }
}
