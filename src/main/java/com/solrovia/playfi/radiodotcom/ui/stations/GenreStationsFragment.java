/*
 * Lists the stations of one genre given in the fragment arguments. onCreate reads the genre id and
 * name. Each page request then calls loadStations, which sends the id as a one-element genre
 * filter with null for the market filter, and the name becomes the screen title.
 */
package com.solrovia.playfi.radiodotcom.ui.stations;

import android.os.Bundle;

import com.solrovia.playfi.radiodotcom.ui.providers.StationProvider;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsStationsFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

/**
 * The RadioDotCom stations of a genre fragment.
 */
public class GenreStationsFragment extends AbsStationsFragment implements StationProvider {

    /**
     * Stays 0 when the arguments are absent or lack the key, since Bundle.getInt returns 0 for a
     * missing int, and that 0 is then sent as the filter.
     */
    private int genreId;
    /**
     * Null when not supplied, which makes getTitle return null.
     */
    private String genreName;

    @Override
    public StationDataSet loadStations(RadioDotComManager manager, int pageSize, int offset,
                                       Object extra) throws RadioDotComException  {
        int[] genreIds = new int[1];
        // Genre ids go in the fourth argument; market ids, used by the local and location
        // fragments, go in the third. A genre id of 7 becomes getStations(offset, pageSize, null,
        // {7}).
        genreIds[0] = genreId;
        return manager.getStations(offset, pageSize, null, genreIds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            genreId = getArguments().getInt("com.solrovia.playfi.radiodotcom.extra.genre_id");
            genreName = getArguments().getString("com.solrovia.playfi.radiodotcom.extra.genre_name");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return genreName;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.GenreStationsFragment.stations_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.GenreStationsFragment.stations_success";
    }

    @Override
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "GenreStationFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
