package com.solrovia.playfi.radiodotcom.ui.providers;

import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;

/**
 * Loads one page of a Radio.com podcast list; each podcast screen says which podcasts it lists.
 */
public interface PodcastProvider {

    PodcastDataSet loadPodcasts(RadioDotComManager manager, int pageSize, int offset, Object extra) throws RadioDotComException;
}
