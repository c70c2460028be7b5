/*
 * Configures the shared genre list screen: the base class does the loading and display, and this
 * subclass only supplies a title from string resources, its own failure and success action
 * strings, and flags that turn on the loading indicator and caching.
 */
package com.solrovia.playfi.radiodotcom.ui.genres;

import com.dish.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsGenreFragment;

/**
 * The fragment showing genres.
 */
public class GenresFragment extends AbsGenreFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.RadioDotCom_Genres);
    }

    @Override
    protected String getFailureAction() {
        // The action strings are namespaced by package and class, so they differ from those of
        // every other list fragment here and this screen's outcomes can be told apart.
        return "com.solrovia.playfi.radiodotcom.ui.genres.GenresFragment.genres_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.radiodotcom.ui.genres.GenresFragment.genres_success";
    }

    @Override
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "GenresFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
