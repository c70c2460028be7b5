package com.solrovia.playfi.radiodotcom.ui.providers;

import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

/**
 * Loads one page of a Radio.com station list; each station screen says which stations it lists.
 */
public interface StationProvider {

    StationDataSet loadStations(RadioDotComManager manager, int pageSize, int offset, Object extra) throws RadioDotComException;
}
