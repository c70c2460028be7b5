/*
 * Overrides the inherited What's New tracks list so that it reports the discovery source type, its
 * own fail and success action strings and its own log tag. Everything else comes from the parent
 * class unchanged.
 */
package com.solrovia.playfi.tidal.ui.discovery;

import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.tidal.ui.whatsnew.TidalWhatsNewTracksFragment;

public class DiscoveryTracksFragment extends TidalWhatsNewTracksFragment {

    @Override
    protected ContentSort getSourceType() {
        return ContentSort.DISCOVERY;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.discovery_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.discovery_tracks_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalDiscoveryTracksFragment";
    }

}
