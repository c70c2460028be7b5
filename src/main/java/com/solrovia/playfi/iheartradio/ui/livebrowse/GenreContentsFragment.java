/*
 * Shows the live stations of one genre. d(Bundle) reads the genre id and name from getArguments().
 * fetchStations passes a null city and the genre id and ignores offset and page size. The title is
 * the genre name, or empty when the name is null.
 */
package com.solrovia.playfi.iheartradio.ui.livebrowse;

import android.os.Bundle;

import com.solrovia.playfi.iheartradio.ui.search.LiveStationListFragment;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;

/**
 * Fragment responsible for showing stations for a specific genre.
 */

public class GenreContentsFragment extends LiveStationListFragment {
    // unique id for the genre
    private int genreId;
    // name of the genre
    private String genreName;

    @Override
    public LiveStationDataSet fetchStations(int offset, int pageSize) throws IHeartRadioException {
        return iHeartRadio.getLiveStations(getFragmentContext(), null, genreId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt yields 0 when the key is absent, so a missing id queries genre 0 rather than
            // failing.
            genreId = getArguments().getInt("com.solrovia.playfi.iheartradio.extra.genre_id");
            genreName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.genre_name");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return genreName != null ? genreName : "";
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
