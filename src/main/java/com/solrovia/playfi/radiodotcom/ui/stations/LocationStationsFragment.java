/*
 * Lists the stations of a single market passed in the fragment arguments. onCreate reads the
 * market id and name. loadStations wraps the id in a one-element array and passes it as the market
 * filter with null for the genre filter, and the market name serves as the title.
 */
package com.solrovia.playfi.radiodotcom.ui.stations;

import android.os.Bundle;

import com.solrovia.playfi.radiodotcom.ui.providers.StationProvider;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsStationsFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

/**
 * The RadioDotCom stations of a market fragment.
 */
public class LocationStationsFragment extends AbsStationsFragment implements StationProvider {

    /**
     * Stays 0 when the arguments are absent or lack the key, because Bundle.getInt returns 0 for a
     * missing int, and that 0 is then sent as the filter.
     */
    private int marketId;
    /**
     * Null when not supplied, so getTitle returns null.
     */
    private String marketName;

    @Override
    public StationDataSet loadStations(RadioDotComManager manager, int pageSize, int offset,
                                       Object extra) throws RadioDotComException  {
        int[] locationIds = new int[1];
        locationIds[0] = marketId;
        // Market id 5 with offset 0 and page size 20 becomes getStations(0, 20, {5}, null), with
        // offset placed before page size.
        return manager.getStations(offset, pageSize, locationIds, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            marketId = getArguments().getInt("com.solrovia.playfi.radiodotcom.extra.market_id");
            marketName = getArguments().getString("com.solrovia.playfi.radiodotcom.extra.market_name");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return marketName;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.LocationStationsFragment.stations_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.LocationStationsFragment.stations_success";
    }

    @Override
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "LocationStationsFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
