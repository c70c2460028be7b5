/*
 * Lists the new hits playlists as a PlaylistListFragment, with getSortType choosing the new hits
 * sort. fetchPlaylists ignores the offset and limit and returns whatever kkboxSession.getNewHits
 * gives. Unlike the other browse lists it does not override isRefreshable, so refreshing follows
 * the base class default.
 */
package com.solrovia.playfi.kkbox.ui.browse;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

public class NewHitsFragment extends PlaylistListFragment {
    @Override
    protected KKBoxPlayRequest.PlaylistSortType getSortType() {
        return KKBoxPlayRequest.PlaylistSortType.NEW_HITS_PLAYLIST;
    }

    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws KKBoxException {
        return kkboxSession.getNewHits();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.New_Hits);
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.ui.discover.new_hits_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.discover.new_hits_pass";
    }

    @Override
    protected String getFragmentTag() {
        return "NewHitsFragment";
    }
}
