/*
 * Provides the Rhapsody radio entry screen on top of GenreListFragment, which does the loading.
 * This class supplies the title, pages of 20, and the browse-stations action used to open a
 * genre's contents.
 */
package com.solrovia.playfi.rhapsody.ui.radio;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.genre.GenreListFragment;

/**
 * <p>
 * Rhapsody Radio Fragment.</p>
 */
public class RadioFragment extends GenreListFragment {

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Rhapsody_Radio);
    }

    @Override
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.browse_stations_fragment";
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyRadioFragment";
    }

}
