/*
 * Lists the on-demand episodes of one show, taking the show id, the show name and a favorites flag
 * from the fragment arguments. fetchData asks SiriusXmManager for the show by id, or returns an
 * empty AODShowDataSet when no id was given. The favorites flag turns off loading more and
 * replaces the title with the Favorites string.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.siriusxm.browse.EpisodeListFragment;

/**
 * Lists the on-demand contents of a show.
 *
 */

public class ShowContentsFragment extends EpisodeListFragment {

    /**
     * Arguments/Variables of the fragment.
     */
    private String showId;
    private String showName;
    private boolean isFromFavorites;

    @Override
    protected AODShowDataSet fetchData() throws SiriusXMException {
        // Returning an empty data set keeps a null id from ever reaching getAodShow.
        return (this.showId == null) ? new AODShowDataSet() : SiriusXmManager.getInstance().getAodShow(this.showId);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return !isFromFavorites;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The show id defaults to null, which sends fetchData down the empty path. These
            // keys match the ones RecommendedShowsFragment sends.
            this.showId = getArguments().getString("com.solrovia.playfi.siriusxm.show_id", null);
            this.showName = getArguments().getString("com.solrovia.playfi.siriusxm.show_name");
            // A missing flag defaults to false, so loading more stays enabled and the title comes
            // from the show name.
            this.isFromFavorites = getArguments().getBoolean("com.solrovia.playfi.siriusxm.extra.is_from_favorites", false);
        }
    }

    @Override
    protected String getFragmentTag() {
        return "SiriusXmShowContentsFragment";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.show_contents_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.show_contents_success";
    }

    @Override
    protected CharSequence getTitle() {
        // The title is chosen in order: the Favorites string when the flag is set, otherwise the
        // show name, and an empty string when the name is null or empty.
        return this.isFromFavorites ? getString(R.string.Favorites) : org.apache.commons.lang3.StringUtils.isEmpty(this.showName) ? "" : this.showName;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }
}
