/*
 * Shows the What's New album list but requests albums in RISING sort order. It also reports
 * through its own fail and success action strings and its own log tag.
 */
package com.solrovia.playfi.tidal.ui.rising;

import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewAlbumsFragment;

/**
 * Tidal Rising Albums Fragment.
 */
public class RisingAlbumsFragment extends WhatsNewAlbumsFragment {

    @Override
    protected ContentSort getSortType() {
        return ContentSort.RISING;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.rising_albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.rising_albums_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalRisingAlbumsFragment";
    }
}
