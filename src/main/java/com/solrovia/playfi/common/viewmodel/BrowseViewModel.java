package com.solrovia.playfi.common.viewmodel;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;

/**
 * Keeps what a browse list loaded (the pages of a media server's container so far) across the
 * recreation of its screen.
 */
public class BrowseViewModel extends ViewModel {

    public BrowseContentSuperSet browseData;
}
