package com.solrovia.playfi.radiodotcom.ui.providers;

import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;

/**
 * Loads one page of a Radio.com episode list; each episode screen says which episodes it lists.
 */
public interface EpisodeProvider {

    EpisodeDataSet loadEpisodes(RadioDotComManager manager, int pageSize, int offset, Object extra) throws RadioDotComException;
}
