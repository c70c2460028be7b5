/*
 * Shows the stations of one genre category. The category name arrives in the fragment arguments
 * under the same key that AbsMultiSectionFragment puts on its genre click broadcast. onCreate
 * reads it, and it then serves both as the screen title and as the only input to the station
 * fetch.
 */
package com.solrovia.playfi.kkbox.ui.station;

import android.os.Bundle;

import com.solrovia.playfi.kkbox.ui.widgets.KKBoxStationListFragment;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;

public class GenreStationsFragment extends KKBoxStationListFragment {



    private String mCategoryName;

    @Override
    protected KKBoxPlayRequest.StationType getStationType() {
        return KKBoxPlayRequest.StationType.TYPE_GENRE_STATION;
    }

    /**
     * Ignores territory, limit and offset and returns the whole list for mCategoryName, which stays
     * null when no arguments were supplied.
     */
    @Override
    public StationDataSet fetchStations(KKBoxPlayRequest.Territory territory,
                                        int limit, int offset) {
        return stationManager.getGenreStations(mCategoryName);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Arguments are read once per creation. Without arguments, mCategoryName stays null, so
        // the title is null too.
        Bundle args = getArguments();

        if (args != null) {

            // This key must match the extra that AbsMultiSectionFragment.onItemClick attaches when
            // a genre row is tapped.
            mCategoryName = args.getString("com.solrovia.playfi.kkbox.extra.category.name");

            System.out.println(" GenreStationsFragment mCategoryName = " +mCategoryName);


        }
    }

    @Override
    protected CharSequence getTitle() {

        return mCategoryName;
    }

    @Override
    protected String getFailureAction() {
        // The base list fragment uses this action name for failed loads and the success action
        // below for finished ones, so they must differ from those of other station screens.
        return "com.solrovia.playfi.kkbox.gener_stations_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.gener_stations_success";
    }

    @Override
    protected String getFragmentName() {
        return "GenreStationsFragment";
    }

    @Override
    protected boolean isPaged() {
        return true;
    }

    @Override
    protected int getMaxItems() {
        return -1;
    }
}
