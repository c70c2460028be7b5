/*
 * Shows the stations of one genre, identified by a name string taken from the fragment arguments
 * in onCreate. fetchStations passes that name to UserSettings.getGenreStations, and the same name
 * is used as the title.
 */
package com.solrovia.playfi.pandora.ui.genres;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.pandora.ui.stations.StationListFragment;
import com.solrovia.playfi.services.pandora.StationResultSet;
import com.solrovia.playfi.services.pandora.UserSettings;

/**
 * Fragment that will handle all functionality related to displaying all stations for a genre and playing them.
 */
public class GenreStationsFragment extends StationListFragment {
    /**
     * Name of the genre displayed by this fragment.
     */
    private String genreName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(LOG_TAG, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments genreName stays null, so getTitle returns null and
            // getGenreStations is called with null.
            genreName = getArguments().getString("com.solrovia.playfi.pandora.extra.genre_name");
        }
    }

    @Override
    protected StationResultSet fetchStations() throws com.solrovia.playfi.services.pandora.PandoraException {
        // genreName is read here on each fetch, so it must be set in onCreate before any fetch
        // runs.
        return UserSettings.getInstance().getGenreStations(genreName);
    }

    @Override
    protected CharSequence getTitle() {
        return genreName;
    }

    @Override
    protected boolean hasArtwork() {
        return true;
    }

    @Override
    protected boolean isQuickPlay() {
        return true;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.pandora.genre_stations_result_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.pandora.genre_stations_result_success";
    }

    @Override
    protected String getFragmentTag() {
        return "PandoraGenreStationsFragment";
    }
}
