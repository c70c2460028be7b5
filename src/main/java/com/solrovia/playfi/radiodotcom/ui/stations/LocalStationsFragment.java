/*
 * Lists stations in the markets the manager reports. Each page load first fetches the market data
 * set, then requests stations filtered by all of its market ids, with null in the genre slot. The
 * remaining overrides give the base class its title, action strings and flags.
 */
package com.solrovia.playfi.radiodotcom.ui.stations;

import com.dish.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.providers.StationProvider;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsStationsFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

/**
 * The local RadioDotCom stations fragment.
 */
public class LocalStationsFragment extends AbsStationsFragment implements StationProvider {
    
    @Override
    public StationDataSet loadStations(RadioDotComManager manager, int pageSize, int offset,
                                       Object extra) throws RadioDotComException {
        // Fetched again on every page, so each page makes two manager calls; an exception from
        // getMarkets propagates and the station request is skipped.
        MarketDataSet markets = manager.getMarkets();

        // Market ids fill the third argument, the same slot that holds the single market id in the
        // location fragment.
        return manager.getStations(offset, pageSize, markets.getMarketIDs(), null);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.RadioDotCom_Local_Stations);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.LocalStationsFragment.stations_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.LocalStationsFragment.stations_success";
    }

    @Override
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "LocalStationsFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
