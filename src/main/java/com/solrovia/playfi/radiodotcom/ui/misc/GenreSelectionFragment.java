/*
 * Radio.com location (market) list screen built on the shared location-list base. It supplies only
 * the title, the broadcast actions named for a load's failure and success, and it turns on the
 * loading indicator and the cache.
 */
package com.solrovia.playfi.radiodotcom.ui.misc;

import com.dish.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsLocationFragment;

/**
 * The Radio.com markets (browse by location); a market opens its stations.
 */
public class GenreSelectionFragment extends AbsLocationFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.RadioDotCom_Browse_By_Location);
    }

    /**
     * The two action strings differ, so a failed load and a successful load are told apart.
     */
    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.radiodotcom.ui.misc.GenreSelectionFragment.markets_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.radiodotcom.ui.misc.GenreSelectionFragment.markets_success";
    }

    @Override
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "GenreSelectionFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
