/*
 * Shows the live stations of one city. d(Bundle) reads the city id and names from getArguments() under the
 * same keys BrowseByLocationFragment puts on its city-tap broadcast. fetchStations ignores offset
 * and page size and asks for every station of cityId, with -1 as the genre. The title joins the
 * city and state with a comma.
 */
package com.solrovia.playfi.iheartradio.ui.livebrowse;

import android.os.Bundle;

import com.solrovia.playfi.iheartradio.ui.search.LiveStationListFragment;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;

/**
 * Fragment responsible for showing stations for a specific city.
 */

public class CityContentsFragment extends LiveStationListFragment {
    // unique city identifier
    private String cityId;
    // name of the city
    private String cityName;
    // name of the state
    private String stateName;

    @Override
    public LiveStationDataSet fetchStations(int offset, int pageSize) throws IHeartRadioException {
        // Passes -1 as the genre, while GenreContentsFragment makes the matching call with a null
        // city and a genre id.
        return iHeartRadio.getLiveStations(getFragmentContext(), cityId, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getArguments() is null, all three fields stay null, which leaves fetchStations with a null city
        // id and the title empty.
        if (getArguments() != null) {
            cityId = getArguments().getString("com.solrovia.playfi.iheartradio.extra.city_id");
            cityName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.city_name");
            stateName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.state_name");
        }
    }

    @Override
    protected CharSequence getTitle() {
        // Both names are required. For example, cityName Dover and stateName Ohio give "Dover,
        // Ohio", while a missing state name gives an empty title.
        return cityName != null && stateName != null ? cityName + ", " + stateName : "";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.genre_contents_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.genre_contents_success";
    }
}
