/*
 * Lists genres for the music and entertainment screen, giving GenreListFragment a fetch, a title,
 * and its own success and failure actions.
 */
package com.solrovia.playfi.iheartradio.ui.livebrowse;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.ui.search.GenreListFragment;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;

/**
 * Displays a list of genres to be fetched using the iHeartRadio API.
 */

public class MusicAndEntertainmentFragment extends GenreListFragment {
    @Override
    protected GenreDataSet fetchGenres() throws IHeartRadioException {
        // fetchGenres takes no paging arguments, so all genres come from a single getGenres call
        // with false as its flag.
        return iHeartRadio.getGenres(getFragmentContext(), false);
    }

    @Override
    protected CharSequence getTitle() {
        return getFragmentContext().getResources().getString(R.string.IHeartRadio_Music_and_Entertainment);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.music_and_entertainment_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.music_and_entertainment_success";
    }
}
