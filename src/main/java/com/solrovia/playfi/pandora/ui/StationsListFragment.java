package com.solrovia.playfi.pandora.ui;

import com.solrovia.playfi.pandora.ui.stations.StationListFragment;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.StationResultSet;
import com.solrovia.playfi.services.pandora.UserSettings;

/**
 * The signed-in user's own stations, Pandora's home screen.
 */
public class StationsListFragment extends StationListFragment {

    /**
     * The stations list draws the action bar over its header while a station is being created.
     */
    public boolean hasTransparentHeader() {
        return false;
    }

    @Override
    protected boolean isStationListing() {
        return true;
    }

    @Override
    protected StationResultSet fetchStations() throws PandoraException {
        return UserSettings.getInstance().getStations();
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.pandora.stations_result_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.pandora.stations_result_success";
    }

    @Override
    protected String getFragmentTag() {
        return "PandoraStationsListFragment";
    }
}
