package com.solrovia.playfi.iheartradio.ui.browse;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.ui.search.GenreListFragment;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;

/**
 * The talk radio choice of the live radio menu: the live genres, each opening its stations, under
 * the talk radio title and with its own success and failure actions.
 */
public class TalkRadioFragment extends GenreListFragment {
    @Override
    protected GenreDataSet fetchGenres() throws IHeartRadioException {
        return iHeartRadio.getGenres(getFragmentContext(), false);
    }

    @Override
    protected CharSequence getTitle() {
        return getFragmentContext().getResources().getString(R.string.IHeartRadio_Talk_Radio);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.talk_radio_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.talk_radio_success";
    }
}
