/*
 * Lists podcasts for the markets the manager reports. Each page request first fetches the market
 * data set and then asks for podcasts filtered by those market ids, with null in the category
 * slot. The remaining overrides give the base class its title, action strings and flags.
 */
package com.solrovia.playfi.radiodotcom.ui.podcasts;

import com.dish.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.providers.PodcastProvider;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsPodcastFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

/**
 * The fragment showing local RadioDotCom podcasts.
 */
public class LocalPodcastFragment extends AbsPodcastFragment implements PodcastProvider {

    @Override
    public PodcastDataSet loadPodcasts(RadioDotComManager manager, int pageSize, int offset,
                                       Object extra) throws RadioDotComException {
        // Markets are fetched again on every page, so each page costs two manager calls; if
        // getMarkets throws, the exception propagates and no podcast request is made.
        MarketDataSet markets = manager.getMarkets();

        // Market ids go in the fourth argument, the slot that stays null in the category fragment.
        return manager.getPodcasts(offset, this.pageSize, null, markets.getMarketIDs());
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.RadioDotCom_Local_Podcasts);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.LocalPodcastFragment.podcast_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.LocalPodcastFragment.podcast_success";
    }

    @Override
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "LocalPodcastFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
