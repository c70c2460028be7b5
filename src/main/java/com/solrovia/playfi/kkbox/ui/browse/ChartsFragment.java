/*
 * Lists chart playlists as a refreshable PlaylistListFragment, whose base class drives loading and
 * calls these hooks for data, title, empty message, result actions and tag. fetchPlaylists ignores
 * the offset and limit it receives and makes one kkboxSession.getCharts call, so any offset gets
 * whatever that call returns.
 */
package com.solrovia.playfi.kkbox.ui.browse;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

public class ChartsFragment extends PlaylistListFragment {
    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.TYPE_CHARTS;
    }

    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws KKBoxException {
        return kkboxSession.getCharts();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Charts);
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.charts_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.charts_pass";
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected String getFragmentTag() {
        return "ChartsFragment";
    }
}
