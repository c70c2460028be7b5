/*
 * Overrides the inherited What's New albums list so that it reports the discovery sort type, its
 * own fail and success action strings and its own log tag. Every other behavior comes from the
 * parent class unchanged.
 */
package com.solrovia.playfi.tidal.ui.discovery;

import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewAlbumsFragment;

public class DiscoveryAlbumsFragment extends WhatsNewAlbumsFragment {

    @Override
    protected ContentSort getSortType() {
        return ContentSort.DISCOVERY;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.discovery_albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.discovery_albums_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalDiscoveryAlbumsFragment";
    }
}
