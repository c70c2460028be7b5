/*
 * Lists stations with no filter chosen by this class: loadStations passes null for both the market
 * and the genre arguments and forwards only the paging values. The title, action strings and the
 * loading and cache flags are the only other settings it gives the base class.
 */
package com.solrovia.playfi.radiodotcom.ui.stations;

import com.dish.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.providers.StationProvider;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsStationsFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

/**
 * The all RadioDotCom stations fragment.
 */
public class AllStationsFragment extends AbsStationsFragment implements StationProvider {

    @Override
    public StationDataSet loadStations(RadioDotComManager manager, int pageSize, int offset,
                                       Object extra) throws RadioDotComException  {
        // Arguments reach the manager as offset then page size, so offset 40 with page size 20
        // becomes getStations(40, 20, null, null).
        return manager.getStations(offset, pageSize, null, null);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.RadioDotCom_All_Stations);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.AllStationsFragment.stations_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.AllStationsFragment.stations_success";
    }

    @Override
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "AllStationsFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
