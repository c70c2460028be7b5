/*
 * Lists live stations near the user, located from values kept in PreferenceStore, with a header
 * naming the city of the first result. fetchStations prefers a stored market id, then stored
 * latitude and longitude, then the manager's country code, default market id and zip code. Every
 * case passes page size and offset through, and hasPageLimit is true. getHeaderTitle reads the
 * loaded liveStationData from the ForYouViewModel.
 */
package com.solrovia.playfi.iheartradio.ui.livebrowse;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.iheartradio.ui.search.LiveStationListFragment;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;

/**
 * Fragment that displays the list of stations near the user's current location.
 */

public class StationsNearYouFragment extends LiveStationListFragment {
    @Override
    protected String getHeaderTitle() {
        String header = "";
        // Only the first station's first market is read. Any missing link in that chain leaves the
        // header empty rather than throwing.
        if (((ForYouViewModel)this.viewModel).liveStations != null && ((ForYouViewModel)this.viewModel).liveStations.getLivestations() != null && ((ForYouViewModel)this.viewModel).liveStations.getLivestations().length > 0) {
            LiveStation station = ((ForYouViewModel)this.viewModel).liveStations.getLivestations()[0];
            if (station != null && station.getMarkets() != null && station.getMarkets().length > 0 && station.getMarkets()[0].getCity() != null) {
                header = station.getMarkets()[0].getCity();
            }
        }
        return header;
    }

    @Override
    protected CharSequence getTitle() {
        return getFragmentContext().getResources().getString(R.string.IHeartRadio_Stations_Near_You);
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.stations_near_you_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.stations_near_you_success";
    }

    @Override
    public LiveStationDataSet fetchStations(int pageOffset, int pageSize) throws IHeartRadioException {
        PreferenceStore preferences = PreferenceStore.getInstance(getActivity().getApplicationContext());
        LiveStationDataSet result;
        // The empty default keeps contentEquals from ever seeing null, and an empty stored id
        // counts the same as no id.
        String marketId = preferences.getString("com.solrovia.playfi.iheartradio.extra.marketId", "");
        if (marketId.contentEquals("")) {
            String latitude = preferences.getString("com.solrovia.playfi.iheartradio.extra.latitude", "");
            // Read under the key ending in logitude, which must match the key used wherever the
            // value is written.
            String longitude = preferences.getString("com.solrovia.playfi.iheartradio.extra.logitude", "");
            // Coordinates are used only when both are non-empty. Having one without the other
            // falls through to the country, market and zip fallback.
            if (!latitude.contentEquals("") && !longitude.contentEquals("")) {
                result = iHeartRadio.findLiveStations(pageSize, pageOffset, "", "", "", "", "", latitude, longitude, false, "");
            } else {
                result = iHeartRadio.findLiveStations(pageSize, pageOffset, iHeartRadio.getCountryCode(), iHeartRadio.getDefaultMarketId(),
                        "", iHeartRadio.getZipCode(), "", "", "", false, "");
            }
        } else {
            // With a stored market id, the country code and that id are the only location values
            // sent.
            result = iHeartRadio.findLiveStations(pageSize, pageOffset, iHeartRadio.getCountryCode(),
                    marketId,
                    "", "", "", "", "", false, "");
        }
        return result;
    }

    @Override
    protected boolean hasPageLimit() {
        return true;
    }
}
